/*
 * Pairs a tab's label with its drawable resource; both stay fixed once constructed.
 */
package com.melnelix.z92waiyu.base.model;

import androidx.annotation.DrawableRes;

/**
 * 标签项 text:标签文字 resId:图标
 */
public class TabLayoutItemInfo {
    private String text;
    @DrawableRes
    private int resId;

    /**
     * Text comes before the icon, unlike ShareItemInfo, which takes the icon first.
     */
    public TabLayoutItemInfo(String text, int resId) {
        this.text = text;
        this.resId = resId;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }
}

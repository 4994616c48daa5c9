/*
 * Holds one menu entry's id, drawable resource, label and optional color string. All four are set
 * once in a constructor and only read afterwards, since the class has no setters.
 */
package com.melnelix.z92waiyu.base.model;

import androidx.annotation.DrawableRes;

/**
 * 菜单项实体 id:菜单id resId:图标 text:文字 color:文字颜色(为空时用默认颜色)
 */
public class MenuItemInfo {
    private String id;
    @DrawableRes
    private int resId;
    private String text;
    private String color;

    public MenuItemInfo(String id, int resId, String text) {
        // Delegates with a null color, so a null from getColor marks an entry with no color of its
        // own.
        this(id, resId, text, null);
    }

    public MenuItemInfo(String id, int resId, String text, String color) {
        this.id = id;
        this.resId = resId;
        this.text = text;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}

/*
 * Describes one share-platform choice as an icon resource, a display name and an id string, all
 * fixed at construction.
 */
package com.melnelix.z92waiyu.base.model;

import androidx.annotation.DrawableRes;

/**
 * 分享平台选项 resId:图标 name:名称 id:平台标识
 */
public class ShareItemInfo {
    @DrawableRes
    private int resId;
    private String name;
    private String id;

    /**
     * The icon comes first here, before name and id.
     */
    public ShareItemInfo(int resId, String name, String id) {
        this.resId = resId;
        this.name = name;
        this.id = id;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}

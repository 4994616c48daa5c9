/*
 * Describes one downloaded course folder for the list and is Serializable so it can travel in an
 * Intent. The six-argument constructor fills everything except select, which starts false and
 * changes only through its setter.
 */
package com.melnelix.z92waiyu.personalCenter.model;

import java.io.Serializable;

/**
 * 本地下载目录 GlobalUtil.MY_DOWNLOAD_PATH 下的一个课程文件夹，以 Intent extra "dirInfo" 传递。
 */
public class DirInfo implements Serializable {
    private String name;
    private String path;
    private String picPath;
    /** 已下载的视频个数 */
    private int download;
    /** 大小，单位 MB，两位小数 */
    private String size;
    /**
     * modified has no getter in this class and is set only by the six-argument constructor.
     */
    private long modified;
    private boolean select;

    /**
     * Leaves every field at its default: null strings, 0 and false.
     */
    public DirInfo() {
    }

    public DirInfo(String name, String path, String picPath, int download, String size, long modified) {
        this.name = name;
        this.path = path;
        this.picPath = picPath;
        this.download = download;
        this.size = size;
        this.modified = modified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public int getDownload() {
        return download;
    }

    public String getSize() {
        return size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

/*
 * Holds the state of a background-music download as a plain mutable value object: a numeric state,
 * the source path, an optional save path and the selected list position.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * bgm下载事件
 */
public class BgmDownLoadEvent {

    //下载状态
    private int downState;
    //bgm路径
    private String bgmPath;
    //保存位置
    private String filePath;
    //选择bgm位置
    private int position;

    /**
     * Every field keeps its default (zero for downState and position, null for both paths) until
     * the setters fill it.
     */
    public BgmDownLoadEvent() {
    }

    /**
     * Leaves filePath null, so getFilePath returns null for events built this way.
     */
    public BgmDownLoadEvent(int downState, String bgmPath, int position) {
        this.downState = downState;
        this.bgmPath = bgmPath;
        this.position = position;
    }

    public BgmDownLoadEvent(int downState, String bgmPath, String filePath, int position) {
        this.downState = downState;
        this.bgmPath = bgmPath;
        this.filePath = filePath;
        this.position = position;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    public int getDownState() {
        return downState;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPosition() {
        return position;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}

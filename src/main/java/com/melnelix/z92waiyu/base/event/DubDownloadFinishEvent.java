/*
 * Extends BaseEvent with the saved video path of a finished dub download; getInstance is a static
 * shortcut that builds a new event from that path.
 */
package com.melnelix.z92waiyu.base.event;

import event.BaseEvent;

/**
 * 配音下载完成事件
 */
public class DubDownloadFinishEvent extends BaseEvent {

    //视频保存地址
    private String savePath;

    public DubDownloadFinishEvent(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Creates a fresh object on each call; nothing is cached or reused.
     */
    public static DubDownloadFinishEvent getInstance(String savePath){
        return new DubDownloadFinishEvent(savePath);
    }
}

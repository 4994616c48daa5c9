/*
 * Holds a shared dub video's id, name and cover photo. onParseDataMap fills all three from the
 * data map with "" as getV's default, and setters let the same fields be filled by hand.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 外语配音视频分享消息
 */
public class TIMShareDubVideoMessageBean extends BaseTIMMessageBean {
    private String videoId;//视频ID
    private String videoName;//视频名称
    private String videoPhoto;//视频封面

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.videoId = GeneralUtils.getV(dataMap, "videoId", "");
        this.videoName = GeneralUtils.getV(dataMap, "videoName", "");
        this.videoPhoto = GeneralUtils.getV(dataMap, "videoPhoto", "");
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * A value set here is replaced if onParseDataMap runs afterwards, because that method assigns
     * all three fields unconditionally.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPhoto() {
        return videoPhoto;
    }

    public void setVideoPhoto(String videoPhoto) {
        this.videoPhoto = videoPhoto;
    }
}

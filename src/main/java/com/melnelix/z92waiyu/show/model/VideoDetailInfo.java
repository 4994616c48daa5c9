/*
 * A plain data holder for one video's details, with every value kept as a String and no parsing or
 * checks. Callers fill it either through the eight-argument constructor or setVideoDetailInfo,
 * which set the same eight fields, or field by field through the setters.
 */
package com.melnelix.z92waiyu.show.model;

public class VideoDetailInfo {
    /**
     * The activation-related fields (activateText, integralActivate, isActivate) are set only
     * through their own setters, never by the bulk constructor or setVideoDetailInfo.
     */
    private String activateText;
    private String coverPath;
    private String integralActivate;
    private String isActivate;
    private String openDub;
    private String openListen;
    private String setId;
    private String videoDesc;
    private String videoId;
    private String videoName;
    private String videoPath;

    /**
     * Leaves every field null until setters or setVideoDetailInfo fill it.
     */
    public VideoDetailInfo() {
    }

    /**
     * Overwrites the same eight fields as the eight-argument constructor on an existing object,
     * and leaves activateText, integralActivate and isActivate at whatever values they already
     * held.
     */
    public void setVideoDetailInfo(String videoId, String setId, String videoName, String coverPath, String videoDesc, String videoPath, String openListen, String openDub) {
        this.videoId = videoId;
        this.setId = setId;
        this.videoName = videoName;
        this.coverPath = coverPath;
        this.videoDesc = videoDesc;
        this.videoPath = videoPath;
        this.openListen = openListen;
        this.openDub = openDub;
    }

    /**
     * Sets eight fields in one call, so activateText, integralActivate and isActivate start as
     * null here.
     */
    public VideoDetailInfo(String videoId, String setId, String videoName, String coverPath, String videoDesc, String videoPath, String openListen, String openDub) {
        this.videoId = videoId;
        this.setId = setId;
        this.videoName = videoName;
        this.coverPath = coverPath;
        this.videoDesc = videoDesc;
        this.videoPath = videoPath;
        this.openListen = openListen;
        this.openDub = openDub;
    }

    public String getSetId() {
        return this.setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getIsActivate() {
        return this.isActivate;
    }

    public void setIsActivate(String isActivate) {
        this.isActivate = isActivate;
    }

    public String getIntegralActivate() {
        return this.integralActivate;
    }

    public void setIntegralActivate(String integralActivate) {
        this.integralActivate = integralActivate;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return this.videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getVideoDesc() {
        return this.videoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getOpenListen() {
        return this.openListen;
    }

    public void setOpenListen(String openListen) {
        this.openListen = openListen;
    }

    public String getOpenDub() {
        return this.openDub;
    }

    public void setOpenDub(String openDub) {
        this.openDub = openDub;
    }

    public String getActivateText() {
        return this.activateText;
    }

    public void setActivateText(String activateText) {
        this.activateText = activateText;
    }
}

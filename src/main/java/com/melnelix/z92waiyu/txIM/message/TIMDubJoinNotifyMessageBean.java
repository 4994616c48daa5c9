/*
 * Holds the notice a dubbing activity's organizer receives after a participant submits a video.
 * onParseDataMap reads the sender, the video, the activity and the rule fields from the payload,
 * each with a fallback value. The base class calls it only after it has filled content, businessID
 * and sysMsgTypeIden. Every other member just exposes the parsed values.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 配音活动接受配音者提交视频后向发起者的发出的通知
 */
public class TIMDubJoinNotifyMessageBean extends BaseTIMMessageBean {
    private String fromUserName;
    private String fromUserId;
    private String fromHeadPicture;
    private String remark;
    /**
     * Holds the raw number from the payload, and is 0 when the key is absent.
     */
    private int messageType;
    private String videoPath;
    private String videoName;
    private String sponsorId;
    private String joinId;
    /**
     * Read from its own "messageContent" key and separate from the base content field, which comes
     * from "content" or "title".
     */
    private String messageContent;
    private String title;
    private String ruleName;
    /**
     * Stays 0 before parsing and when the payload has no currentTime.
     */
    private long currentTime;
    private int ruleSex;
    private int joinType;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        // Missing string keys become empty strings, so the string fields are never null after a
        // parse.
        this.fromUserName = GeneralUtils.getV(dataMap, "fromUserName", "");
        this.fromUserId = GeneralUtils.getV(dataMap, "fromUserId", "");
        this.fromHeadPicture = GeneralUtils.getV(dataMap, "fromHeadPicture", "");
        this.remark = GeneralUtils.getV(dataMap, "remark", "");
        // The int default 0 makes the result an int, which matches this primitive field.
        this.messageType = GeneralUtils.getV(dataMap, "messageType", 0);
        this.videoPath = GeneralUtils.getV(dataMap, "videoPath", "");
        this.videoName = GeneralUtils.getV(dataMap, "videoName", "");
        this.sponsorId = GeneralUtils.getV(dataMap, "sponsorId", "");
        this.joinId = GeneralUtils.getV(dataMap, "joinId", "");
        this.messageContent = GeneralUtils.getV(dataMap, "messageContent", "");
        this.title = GeneralUtils.getV(dataMap, "title", "");
        this.ruleName = GeneralUtils.getV(dataMap, "ruleName", "");
        // The L suffix keeps the default a long. A bare 0 would be an int and would not match
        // the long field.
        this.currentTime = GeneralUtils.getV(dataMap, "currentTime", 0L);
        // Same int fallback as messageType, so a missing ruleSex or joinType reads as 0.
        this.ruleSex = GeneralUtils.getV(dataMap, "ruleSex", 0);
        this.joinType = GeneralUtils.getV(dataMap, "joinType", 0);
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getJoinId() {
        return joinId;
    }

    public void setJoinId(String joinId) {
        this.joinId = joinId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getRuleSex() {
        return ruleSex;
    }

    public void setRuleSex(int ruleSex) {
        this.ruleSex = ruleSex;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }
}

/*
 * Holds the data of a shared invitation to join a dubbing group and fills it from a HashMap
 * message payload. onParseDataMap reads sixteen keys into the sixteen String fields. It runs
 * either when the map constructor is called or later from the caller. The getters and setters then
 * expose and replace each value one at a time. With the no-arg constructor every field stays null
 * until one of those runs.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 群组邀请分享消息体
 */
public class TIMShareDubJoinMessageBean extends BaseTIMMessageBean{

    private String sponsorId;//邀请人Id
    private String videoName;//配音视频名称
    private String videoId;//配音视频ID
    private String videoFilePath;//配音视频文件地址
    private String userName;//配音用户名
    private String userId;//配音用户ID
    private String ruleName;//角色名称
    private String headPicture;//配音用户头像
    private String coverPath;//配音视频封面
    private String joinId;//要进入的组ID
    private String signature;//配音用户个性签名
    private String ruleSex;//角色性别
    private String levelIcon;//配音用户头衔
    private String remark;

    private String infoId;//消息ID

    private String subTitleType;//视频的字幕语种

    public TIMShareDubJoinMessageBean() {
    }

    /**
     * Parses at once, so an object built this way has all fields set to whatever GeneralUtils.getV
     * returns for each key and its fallback.
     */
    public TIMShareDubJoinMessageBean(HashMap content){
        onParseDataMap(content);
    }

    /**
     * Overrides the base class hook and replaces all sixteen fields, so calling it a second time
     * discards values stored earlier through the setters. Each key string equals its field's name
     * but is written out by hand, so renaming a field does not rename the key it is read from.
     */
    @Override
    public void onParseDataMap(HashMap content) {
        this.sponsorId = GeneralUtils.getV(content,"sponsorId","");
        this.videoName = GeneralUtils.getV(content,"videoName","");
        this.videoId = GeneralUtils.getV(content,"videoId","");
        this.videoFilePath = GeneralUtils.getV(content,"videoFilePath","");
        this.userName = GeneralUtils.getV(content,"userName","");
        this.userId = GeneralUtils.getV(content,"userId","");
        this.ruleName = GeneralUtils.getV(content,"ruleName","");
        this.headPicture = GeneralUtils.getV(content,"headPicture","");
        this.coverPath = GeneralUtils.getV(content,"coverPath","");
        this.joinId = GeneralUtils.getV(content,"joinId","");
        this.signature = GeneralUtils.getV(content,"signature","");
        // ruleSex and subTitleType get "0" as their fallback instead of an empty string, so where
        // getV falls back, these two read "0" while the other fields read empty.
        this.ruleSex = GeneralUtils.getV(content,"ruleSex","0");
        this.levelIcon = GeneralUtils.getV(content,"levelIcon","");
        this.remark = GeneralUtils.getV(content,"remark","");
        this.infoId = GeneralUtils.getV(content,"infoId","");
        this.subTitleType = GeneralUtils.getV(content,"subTitleType","0");
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getJoinId() {
        return joinId;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getRemark() {
        return remark;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleSex() {
        return ruleSex;
    }

    public String getSignature() {
        return signature;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public String getSubTitleType() {
        return subTitleType;
    }

    /**
     * The only getter here marked as an override: code that holds this object as a
     * BaseTIMMessageBean and calls getUserId gets the value parsed from the "userId" key.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * The setters store whatever they are given with no check, so null can end up in a field even
     * though parsing always passes non-null fallbacks.
     */
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setJoinId(String joinId) {
        this.joinId = joinId;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleSex(String ruleSex) {
        this.ruleSex = ruleSex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setSubTitleType(String subTitleType) {
        this.subTitleType = subTitleType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}

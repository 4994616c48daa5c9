/*
 * Holds a shared dynamic's id, text and picture, plus its publisher's name and photo.
 * onParseDataMap fills all five from the data map under keys equal to the field names, giving getV
 * "" as each default. Getters and setters expose the fields.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 碎片动态分享消息
 */
public class TIMShareDynamicMessageBean extends BaseTIMMessageBean {
    private String dynamicId;//动态ID
    private String dynamicName;//动态内容
    private String dynamicPhoto;//动态图片
    private String userName;//发布者名称
    private String userPhoto;//发布者头像

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.dynamicId = GeneralUtils.getV(dataMap, "dynamicId", "");
        this.dynamicName = GeneralUtils.getV(dataMap, "dynamicName", "");
        this.dynamicPhoto = GeneralUtils.getV(dataMap, "dynamicPhoto", "");
        this.userName = GeneralUtils.getV(dataMap, "userName", "");
        this.userPhoto = GeneralUtils.getV(dataMap, "userPhoto", "");
    }

    public String getDynamicId() {
        return dynamicId;
    }

    /**
     * Setters let a bean be filled by hand; a later onParseDataMap call overwrites all five
     * fields, including any set here.
     */
    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getDynamicName() {
        return dynamicName;
    }

    public void setDynamicName(String dynamicName) {
        this.dynamicName = dynamicName;
    }

    public String getDynamicPhoto() {
        return dynamicPhoto;
    }

    public void setDynamicPhoto(String dynamicPhoto) {
        this.dynamicPhoto = dynamicPhoto;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}

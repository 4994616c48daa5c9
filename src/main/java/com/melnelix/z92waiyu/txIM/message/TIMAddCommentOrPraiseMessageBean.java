/*
 * Holds a like or comment notice: the sender's profile, the item the notice refers to and when it
 * was created. All fields come from onParseDataMap, which the base class calls after it has read
 * the shared fields. The rest of the class only exposes the parsed values through getters and
 * setters.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 收到点赞或者评论的消息
 */
public class TIMAddCommentOrPraiseMessageBean extends BaseTIMMessageBean {
    private String id;
    private String informIden;
    private String informType;
    private String informTitle;
    private String imageUrl;
    private String fromUserId;
    private String fromUserName;
    private String fromUserSex;
    private String levelIcon;
    private String fromHeadPicture;
    /**
     * Boxed, so it stays null until a payload is parsed. After parsing it is 0 when the key is
     * absent.
     */
    private Long createTime;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        // Each value is read with a fallback, so a missing key yields an empty string instead of
        // null.
        this.fromUserId = GeneralUtils.getV(dataMap, "fromUserId", "");
        this.fromUserName = GeneralUtils.getV(dataMap, "fromUserName", "");
        this.fromHeadPicture = GeneralUtils.getV(dataMap, "fromHeadPicture", "");
        // Unlike the other string fields, the fallback here is "1", not an empty string.
        this.fromUserSex = GeneralUtils.getV(dataMap, "fromUserSex", "1");
        this.levelIcon = GeneralUtils.getV(dataMap, "levelIcon", "");
        this.imageUrl = GeneralUtils.getV(dataMap, "imageUrl", "");
        this.informTitle = GeneralUtils.getV(dataMap, "informTitle", "");
        this.id = GeneralUtils.getV(dataMap, "id", "");
        this.informIden = GeneralUtils.getV(dataMap, "informIden", "");
        this.informType = GeneralUtils.getV(dataMap, "informType", "");
        // The L suffix makes the default a long, which a bare 0 (an int) would not be.
        this.createTime = GeneralUtils.getV(dataMap, "createTime", 0L);
    }

    public String getInformType() {
        return informType;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public String getInformIden() {
        return informIden;
    }

    public void setInformIden(String informIden) {
        this.informIden = informIden;
    }

    /**
     * Overrides the framework's getId, so any caller using it gets the payload's "id" value, which
     * is empty when the key is absent.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getInformTitle() {
        return informTitle;
    }

    public void setInformTitle(String informTitle) {
        this.informTitle = informTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public String getFromUserSex() {
        return fromUserSex;
    }

    public void setFromUserSex(String fromUserSex) {
        this.fromUserSex = fromUserSex;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}

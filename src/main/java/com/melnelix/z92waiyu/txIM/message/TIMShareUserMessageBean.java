/*
 * Holds a shared user card: id, name, signature, photo, level icon and sex. onParseDataMap reads
 * all six from the data map by their field names. getV gets "" as the default for five of them and
 * "1" for sex. Each field has a getter and a setter.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 用户名片分享消息
 */
public class TIMShareUserMessageBean extends BaseTIMMessageBean {
    private String userId;//用户ID
    private String userName;//用户名
    private String signature;//个性签名
    private String userPhoto;//用户头像
    private String levelIcon;//等级图标
    private String sex;//性别，1为男

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.userId = GeneralUtils.getV(dataMap, "userId", "");
        this.userName = GeneralUtils.getV(dataMap, "userName", "");
        this.signature = GeneralUtils.getV(dataMap, "signature", "");
        this.userPhoto = GeneralUtils.getV(dataMap, "userPhoto", "");
        this.levelIcon = GeneralUtils.getV(dataMap, "levelIcon", "");
        // Sex alone gets a non-empty default, "1", which per the field note means male; a card
        // without a sex key therefore hands getV male as the fallback.
        this.sex = GeneralUtils.getV(dataMap, "sex", "1");
    }

    /**
     * Overrides the TUIMessageBean getter: the shared user's id, not the sender's.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Because getUserId is overridden, the value set here is what any caller of getUserId on this
     * bean sees, including code in the base classes.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}

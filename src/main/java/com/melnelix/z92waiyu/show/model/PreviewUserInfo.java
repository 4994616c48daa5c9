/*
 * Immutable holder for the user shown in a video preview: the constructor stores six strings and
 * the getters hand them back unchanged.
 */
package com.melnelix.z92waiyu.show.model;

/**
 * @描述 视频预览弹窗中显示的用户信息
 */
public class PreviewUserInfo {
    private String userId;      //用户id
    private String headPicture; //头像
    private String userName;    //用户名
    private String levelIcon;   //等级图标
    private String signature;   //签名
    private String desc;        //备注

    /**
     * Argument order is userId, headPicture, userName, unlike SimpleUserInfo, which takes userName
     * before headPicture; every parameter is a String, so swapping them still compiles.
     */
    public PreviewUserInfo(String userId, String headPicture, String userName, String levelIcon, String signature, String desc) {
        this.userId = userId;
        this.headPicture = headPicture;
        this.userName = userName;
        this.levelIcon = levelIcon;
        this.signature = signature;
        this.desc = desc;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getSignature() {
        return signature;
    }

    public String getDesc() {
        return desc;
    }
}

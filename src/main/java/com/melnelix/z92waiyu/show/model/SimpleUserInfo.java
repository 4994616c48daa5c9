/*
 * Immutable user card built from six strings passed to the constructor and read back through
 * getters.
 */
package com.melnelix.z92waiyu.show.model;

/**
 * @描述 用户名片（分享用户到会话）
 */
public class SimpleUserInfo {
    private String userId;      //用户id
    private String userName;    //用户名
    private String headPicture; //头像
    private String signature;   //签名
    private String levelIcon;   //等级图标
    private String sex;         //性别

    /**
     * Takes userName before headPicture, the reverse of PreviewUserInfo; every parameter is a
     * String, so mixing them up compiles.
     */
    public SimpleUserInfo(String userId, String userName, String headPicture, String signature, String levelIcon, String sex) {
        this.userId = userId;
        this.userName = userName;
        this.headPicture = headPicture;
        this.signature = signature;
        this.levelIcon = levelIcon;
        this.sex = sex;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the headPicture field, even though the getter's name differs from the field's.
     */
    public String getUserPhoto() {
        return headPicture;
    }

    public String getSignature() {
        return signature;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getSex() {
        return sex;
    }
}

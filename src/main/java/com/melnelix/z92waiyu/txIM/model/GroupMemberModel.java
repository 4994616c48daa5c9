/*
 * Holds one group member's data for a member list: identity, picture, sex, role state, last login,
 * sort letters and two flags. It has only plain fields with getters and setters. Nothing here
 * derives letters, onwer or me from state or userId, so the code that fills a model has to set
 * each one itself.
 */
package com.melnelix.z92waiyu.txIM.model;

/**
 * 群成员
 */
public class GroupMemberModel {
    private String userId;
    private String name;
    private String headPicture;
    private String sex;
    private String state;//群内身份 group_user_state
    private long loginTime;//最后登录时间，0为未知
    private String letters;//排序用的首字母，"#"，或"管理员"、"群主、管理员"
    private boolean onwer;//群主或管理员
    private boolean me;//是否是自己

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public boolean isOnwer() {
        return onwer;
    }

    /**
     * Kept apart from state: setting one leaves the other unchanged.
     */
    public void setOnwer(boolean onwer) {
        this.onwer = onwer;
    }

    /**
     * me is a stored flag, not a comparison against the current user's id.
     */
    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }
}

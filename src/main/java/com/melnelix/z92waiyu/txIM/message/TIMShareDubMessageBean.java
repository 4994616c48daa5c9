/*
 * Carries a shared dubbing work inside a message: its id, name and cover, plus the dubbing user's
 * name and photo. The object is filled either through onParseDataMap from a payload map or through
 * one of the two field constructors. Only the six-argument constructor also sets the inherited
 * business id fields.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 配音分享消息类
 */
public class TIMShareDubMessageBean extends BaseTIMMessageBean {


    private String dubId;//配音ID
    private String dubName;//配音视频名称
    private String userName;//配音视频用户名称
    private String userPhoto;//配音视频用户头像
    private String dubPhoto;//配音视频封面



    public TIMShareDubMessageBean() {
    }

    /**
     * Reads five keys with empty-string fallbacks, then hands setExtra the inherited content
     * field. The parameter of the same name shadows that field only when it is written without the
     * this. prefix.
     */
    @Override
    public void onParseDataMap(HashMap content) {
        this.dubId = GeneralUtils.getV(content,"dubId","");
        this.dubName = GeneralUtils.getV(content,"dubName","");
        this.userName = GeneralUtils.getV(content,"userName","");
        this.userPhoto = GeneralUtils.getV(content,"userPhoto","");
        this.dubPhoto = GeneralUtils.getV(content,"dubPhoto","");

        setExtra(this.content);
    }

    /**
     * Leaves businessID and sysMsgTypeIden at whatever the base class gives them.
     */
    public TIMShareDubMessageBean(String dubId, String dubName, String userName, String userPhoto, String dubPhoto) {
        this.dubId = dubId;
        this.dubName = dubName;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.dubPhoto = dubPhoto;
    }

    /**
     * Stores the same businessID in both inherited fields, businessID and sysMsgTypeIden, so the
     * two start out equal.
     */
    public TIMShareDubMessageBean(String businessID,String dubId, String dubName, String userName, String userPhoto, String dubPhoto) {
        this.businessID = businessID;
        sysMsgTypeIden = businessID;
        this.dubId = dubId;
        this.dubName = dubName;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.dubPhoto = dubPhoto;
    }

    public String getDubId() {
        return dubId;
    }

    public String getDubName() {
        return dubName;
    }

    public String getDubPhoto() {
        return dubPhoto;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public void setDubName(String dubName) {
        this.dubName = dubName;
    }

    public void setDubPhoto(String dubPhoto) {
        this.dubPhoto = dubPhoto;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}

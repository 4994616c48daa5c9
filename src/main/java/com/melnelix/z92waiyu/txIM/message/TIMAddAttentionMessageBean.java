/*
 * Carries the sender id, name and avatar of a follow notice. The fields are filled either by the
 * three-argument constructor for a message built in code, or by onParseDataMap when the base class
 * parses an incoming payload.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 添加关注的消息
 */
public class TIMAddAttentionMessageBean extends BaseTIMMessageBean {
    private String fromUserId;
    private String fromUserName;
    private String fromHeadPicture;

    public TIMAddAttentionMessageBean(){}
    public TIMAddAttentionMessageBean(String fromUserId, String fromUserName, String fromHeadPicture) {
        this.fromUserId = fromUserId;
        this.fromUserName = fromUserName;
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

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    @Override
    public void onParseDataMap(HashMap dataMap) {
        // Parsing overwrites anything set by the constructor, and a missing key becomes an empty
        // string, so these fields are never null after a successful parse.
        this.fromUserId = GeneralUtils.getV(dataMap, "fromUserId", "");
        this.fromUserName = GeneralUtils.getV(dataMap, "fromUserName", "");
        this.fromHeadPicture = GeneralUtils.getV(dataMap, "fromHeadPicture", "");
    }
}

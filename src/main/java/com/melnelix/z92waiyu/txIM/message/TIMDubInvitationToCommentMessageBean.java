/*
 * Message bean for a comment invitation. onParseDataMap is the only writer of its six fields, so
 * the getters return null or zero until it has run.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 邀请点评配音作品的消息，messageType 0-2 对应邀请记录(logId)，3 对应配音作品(dubId)
 */
public class TIMDubInvitationToCommentMessageBean extends BaseTIMMessageBean {
    private long currentTime;
    private String dubId;
    private String fromHeadPicture;
    private String logId;
    private int messageType;
    private String title;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        // Keys equal the field names, and each fallback argument has the field's own type: 0L for
        // the long currentTime and 0 for the int messageType, so getV is always called with a
        // matching default.
        this.currentTime = GeneralUtils.getV(dataMap, "currentTime", 0L);
        this.dubId = GeneralUtils.getV(dataMap, "dubId", "");
        this.fromHeadPicture = GeneralUtils.getV(dataMap, "fromHeadPicture", "");
        this.logId = GeneralUtils.getV(dataMap, "logId", "");
        this.messageType = GeneralUtils.getV(dataMap, "messageType", 0);
        this.title = GeneralUtils.getV(dataMap, "title", "");
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getDubId() {
        return dubId;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getLogId() {
        return logId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Message bean for a finished group task. onParseDataMap fills all six string fields from the
 * message's data map and the getters only read them, so the fields stay null until that call.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 群成员完成群作业的消息
 */
public class TIMAddGroupTaskCompleteMessageBean extends BaseTIMMessageBean {
    private String coverPath;
    private String dubId;
    private String fromHeadPicture;
    private String fromUserId;
    private String fromUserName;
    private String videoName;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        // Each map key equals its field name, and each lookup passes an empty string as the
        // fallback argument to GeneralUtils.getV.
        this.coverPath = GeneralUtils.getV(dataMap, "coverPath", "");
        this.dubId = GeneralUtils.getV(dataMap, "dubId", "");
        this.fromHeadPicture = GeneralUtils.getV(dataMap, "fromHeadPicture", "");
        this.fromUserId = GeneralUtils.getV(dataMap, "fromUserId", "");
        this.fromUserName = GeneralUtils.getV(dataMap, "fromUserName", "");
        this.videoName = GeneralUtils.getV(dataMap, "videoName", "");
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDubId() {
        return dubId;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getVideoName() {
        return videoName;
    }
}

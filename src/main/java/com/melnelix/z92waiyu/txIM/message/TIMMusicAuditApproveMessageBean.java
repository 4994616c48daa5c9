/*
 * Holds a music-approval notice: onParseDataMap reads createTime, musicId and title from the data
 * map, and getters expose them read-only.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 上传的音乐审核通过的通知
 */
public class TIMMusicAuditApproveMessageBean extends BaseTIMMessageBean {
    private long createTime;
    private String musicId;
    private String title;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        // The default handed to getV is the long 0L, matching the long field, unlike the "" given
        // for the two strings.
        this.createTime = GeneralUtils.getV(dataMap, "createTime", 0L);
        this.musicId = GeneralUtils.getV(dataMap, "musicId", "");
        this.title = GeneralUtils.getV(dataMap, "title", "");
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getTitle() {
        return title;
    }
}

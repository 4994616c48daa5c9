/*
 * Holds a group notice with a single title read from the payload.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 群通知的消息
 */
public class TIMGroupNotifyMessageBean extends BaseTIMMessageBean {
    private String title;
    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.title = GeneralUtils.getV(dataMap, "title", "");
    }

    public String getTitle() {
        // Returns an empty string rather than null, for example before parsing or after
        // setTitle(null).
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

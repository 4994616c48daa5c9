/*
 * Holds a report notice's result and title; onParseDataMap reads both from the message data map by
 * key, giving getV "" as each default, and getters expose them read-only.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 动态被举报的通知
 */
public class TIMDynamicInformMessageBean extends BaseTIMMessageBean {
    private String result;
    private String title;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.result = GeneralUtils.getV(dataMap, "result", "");
        this.title = GeneralUtils.getV(dataMap, "title", "");
    }

    public String getResult() {
        return result;
    }

    public String getTitle() {
        return title;
    }
}

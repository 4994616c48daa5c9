/*
 * Holds the outcome notice of a dynamic report: title, desc, result and userName. onParseDataMap
 * reads each from the data map, giving getV "" as the default, and they are exposed only through
 * getters.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 举报动态的处理结果通知
 */
public class TIMResultDynamicInformMessageBean extends BaseTIMMessageBean {
    private String title;
    private String desc;
    private String result;
    private String userName;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.title = GeneralUtils.getV(dataMap, "title", "");
        this.desc = GeneralUtils.getV(dataMap, "desc", "");
        this.result = GeneralUtils.getV(dataMap, "result", "");
        // Of the two report notices, only this bean carries desc and userName;
        // TIMDynamicInformMessageBean reads just result and title.
        this.userName = GeneralUtils.getV(dataMap, "userName", "");
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getResult() {
        return result;
    }

    public String getUserName() {
        return userName;
    }
}

/*
 * Holds a system text notice's type and iden, read by onParseDataMap from the data map with "" as
 * each default and exposed only through getters.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 系统通知文本，type 决定点击后打开的页面，iden 是该页面需要的id
 */
public class TIMSystemTextMessageBean extends BaseTIMMessageBean {
    private String iden;
    private String type;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.iden = GeneralUtils.getV(dataMap, "iden", "");
        this.type = GeneralUtils.getV(dataMap, "type", "");
    }

    public String getIden() {
        return iden;
    }

    public String getType() {
        return type;
    }
}

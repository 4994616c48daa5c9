/*
 * Turns a custom IM message's raw payload into fields shared by every message type here.
 * onProcessMessage decodes the custom element's bytes with the platform default charset and parses
 * them as JSON into a map. It fills content, businessID and sysMsgTypeIden, then passes a copy of
 * the map to the subclass's onParseDataMap for its own fields. onGetDisplayString falls back to a
 * fixed placeholder when content was never set.
 */
package com.melnelix.z92waiyu.txIM.message;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;
import java.util.Map;

import json.JsonUtils;

/**
 * 腾讯IM的自定义消息基类
 */
public abstract class BaseTIMMessageBean extends TUIMessageBean {
    public String content;
    public String sysMsgTypeIden;
    public String businessID;
    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // A null message returns at once and leaves every field as it was.
        if(v2TIMMessage == null) return;
        String jsonData = new String(v2TIMMessage.getCustomElem().getData());
        // Only JsonSyntaxException is caught, so on a parse failure no field is set and
        // onParseDataMap is not called.
        try {
            Map map = JsonUtils.toMap(jsonData);
            if(map != null) {
                HashMap dataMap = new HashMap(map);
                // Content prefers the "content" key, then "title", and uses the placeholder when
                // neither key is present.
                content = dataMap.containsKey("content") ? GeneralUtils.getV(dataMap, "content", "[未知的消息类型]") :
                        (dataMap.containsKey("title") ? GeneralUtils.getV(dataMap, "title", "[未知的消息类型]") : "[未知的消息类型]");
                businessID = (String) dataMap.get("businessId");
                sysMsgTypeIden = GeneralUtils.getV(dataMap, "sysMsgTypeIden", "");
                // A null or empty businessId falls back to sysMsgTypeIden, so the two can hold the
                // same value.
                if(TextUtils.isEmpty(businessID)){
                    businessID = sysMsgTypeIden;
                }
                // Runs last, so a subclass already sees the base fields filled in when it parses
                // its own.
                onParseDataMap(dataMap);
            }

        }catch(JsonSyntaxException ignored){

        }
    }

    public abstract void onParseDataMap(HashMap dataMap);

    public String getSysMsgTypeIden() {
        return sysMsgTypeIden;
    }

    public void setSysMsgTypeIden(String sysMsgTypeIden) {
        this.sysMsgTypeIden = sysMsgTypeIden;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBusinessID() {
        return businessID;
    }

    public void setBusinessID(String businessID) {
        this.businessID = businessID;
    }

    @Override
    public String onGetDisplayString() {
        return content == null ? "[自定义消息]" : content ;
    }
}

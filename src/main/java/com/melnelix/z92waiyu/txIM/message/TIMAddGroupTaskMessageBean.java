/*
 * Holds a group homework notice: the group, the sender and a list of cover entries. onParseDataMap
 * fills the fields through the setters after the base class has parsed the shared ones.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加群作业的消息Bean
 */
public class TIMAddGroupTaskMessageBean extends BaseTIMMessageBean {
    private String groupId;
    private String fromUserId;
    private String fromUserName;
    private String fromHeadPicture;
    /**
     * Entries are whatever maps the JSON parser produced, and the list is null when the payload
     * has no such key.
     */
    private List<Map<String, Object>> coverPathList;

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.setGroupId(GeneralUtils.getV(dataMap, "groupId", ""));
        this.setFromUserId(GeneralUtils.getV(dataMap, "fromUserId", ""));
        this.setFromUserName(GeneralUtils.getV(dataMap, "fromUserName", ""));
        this.setFromHeadPicture(GeneralUtils.getV(dataMap, "fromHeadPicture", ""));
        // No fallback here, so the list stays null when the key is missing. The cast checks only
        // that the value is a List, not the types of its elements.
        this.setCoverPathList(( List<Map<String, Object>>) dataMap.get("coverPathList"));
    }

    /**
     * Overrides the framework's getGroupId with the parsed value.
     */
    @Override
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public List<Map<String, Object>> getCoverPathList() {
        return coverPathList;
    }

    public void setCoverPathList(List<Map<String, Object>> coverPathList) {
        this.coverPathList = coverPathList;
    }

}

/*
 * Holds a shared group card: the group's id, name, picture path and type, plus the sharer's name.
 * There are two ways to build it. One is empty and then filled by onParseDataMap from the data
 * map, with "" as getV's default. The other is the five-argument constructor.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 群组名片分享消息
 */
public class TIMShareGroupMessageBean extends BaseTIMMessageBean {
    private String groupId;//群ID
    private String groupName;//群名称
    private String groupPath;//群头像
    private String groupType;//群类型
    private String userName;//分享者名称

    /**
     * Leaves every field null until onParseDataMap assigns all five.
     */
    public TIMShareGroupMessageBean() {
    }

    /**
     * Also sets the inherited content field; userName is not an argument and stays null unless
     * onParseDataMap runs later.
     */
    public TIMShareGroupMessageBean(String content, String groupId, String groupName, String groupPath, String groupType) {
        this.content = content;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupPath = groupPath;
        this.groupType = groupType;
    }

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.groupId = GeneralUtils.getV(dataMap, "groupId", "");
        this.groupName = GeneralUtils.getV(dataMap, "groupName", "");
        this.groupPath = GeneralUtils.getV(dataMap, "groupPath", "");
        this.groupType = GeneralUtils.getV(dataMap, "groupType", "");
        this.userName = GeneralUtils.getV(dataMap, "userName", "");
    }

    /**
     * Overrides the TUIMessageBean getter, so getGroupId returns the shared group's id.
     */
    @Override
    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public String getGroupType() {
        return groupType;
    }
}

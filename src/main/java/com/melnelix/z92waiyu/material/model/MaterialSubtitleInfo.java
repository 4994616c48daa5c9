/*
 * Holds one subtitle line: an id, start and end times in both numeric and text form, the subtitle
 * text, and the MaterialRoleInfo of the role it belongs to.
 */
package com.melnelix.z92waiyu.material.model;

public class MaterialSubtitleInfo {

    private int id;
    /**
     * The numeric times and their text forms are separate fields. No setter keeps one in step with
     * the other, and nothing checks that beginTime is not after endTime.
     */
    private long beginTime;
    private String  beginTimeText;
    private long endTime;
    private String  endTimeText;
    private String subTitle;
    private MaterialRoleInfo roleInfo;

    public MaterialSubtitleInfo() {
    }

    /**
     * In this constructor the argument order puts roleInfo before subTitle. The role object is
     * stored by reference, so several subtitles can share one MaterialRoleInfo and all see changes
     * to it.
     */
    public MaterialSubtitleInfo(int id, long beginTime, String beginTimeText, long endTime, String endTimeText, MaterialRoleInfo roleInfo, String subTitle) {
        this.id = id;
        this.beginTime = beginTime;
        this.beginTimeText = beginTimeText;
        this.endTime = endTime;
        this.endTimeText = endTimeText;
        this.subTitle = subTitle;
        this.roleInfo = roleInfo;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public String getBeginTimeText() {
        return beginTimeText;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public int getId() {
        return id;
    }

    public MaterialRoleInfo getRoleInfo() {
        return roleInfo;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setBeginTimeText(String beginTimeText) {
        this.beginTimeText = beginTimeText;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeText(String endTimeText) {
        this.endTimeText = endTimeText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoleInfo(MaterialRoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}

/*
 * Represents a group-join notice and can travel through an Android Parcel. onParseDataMap fills
 * the group and sender fields from the payload after the base class has read the shared ones.
 * writeToParcel and the Parcel constructor form a pair that must write and read the same fields in
 * the same order. CREATOR is what Android uses to rebuild an instance from a parcel.
 */
package com.melnelix.z92waiyu.txIM.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 添加群的消息
 */
public class TIMAddGroupMessageBean extends BaseTIMMessageBean implements Parcelable {

    private String groupName;
    private String fromHeadPicture;
    private String fromUserName;
    private String fromUserId;
    private String groupPicture;
    private String groupId;
    private String remark;
    private String groupDesc;
    private String joinState;
    /**
     * Primitive, so it is 0 before parsing and also when the payload has no createTime.
     */
    private long createTime;

    public TIMAddGroupMessageBean(){}

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.groupName = GeneralUtils.getV(dataMap, "groupName", "");
        this.fromHeadPicture = GeneralUtils.getV(dataMap, "fromHeadPicture", "");
        this.fromUserName = GeneralUtils.getV(dataMap, "fromUserName", "");
        this.fromUserId = GeneralUtils.getV(dataMap, "fromUserId", "");

        this.groupPicture = GeneralUtils.getV(dataMap, "groupPicture", "");
        this.groupId = GeneralUtils.getV(dataMap, "groupId", "");
        this.remark = GeneralUtils.getV(dataMap, "remark", "");
        this.groupDesc = GeneralUtils.getV(dataMap, "groupDesc", "");
        this.joinState =  GeneralUtils.getV(dataMap, "joinState", "");
        // The 0L default makes the result a long, which fits the primitive field.
        this.createTime = GeneralUtils.getV(dataMap, "createTime", 0L);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeString(fromHeadPicture);
        dest.writeString(fromUserName);
        dest.writeString(fromUserId);
        dest.writeString(groupPicture);
        dest.writeString(groupId);
        dest.writeString(remark);
        dest.writeString(groupDesc);
        dest.writeString(joinState);
        // The long sits between two strings, so the reader must call readLong at exactly this
        // point or every later value shifts.
        dest.writeLong(createTime);
        // Only sysMsgTypeIden and content are written from the base fields, so a copy rebuilt from
        // a parcel has businessID unset.
        dest.writeString(sysMsgTypeIden);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads values in the order writeToParcel wrote them, ending with the two base fields.
     */
    public TIMAddGroupMessageBean(Parcel dest){
        this.groupName = dest.readString();
        this.fromHeadPicture = dest.readString();
        this.fromUserName = dest.readString();
        this.fromUserId = dest.readString();
        this.groupPicture = dest.readString();
        this.groupId = dest.readString();
        this.remark = dest.readString();
        this.groupDesc = dest.readString();
        this.joinState = dest.readString();
        this.createTime = dest.readLong();
        this.sysMsgTypeIden = dest.readString();
        this.content = dest.readString();
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getGroupPicture() {
        return groupPicture;
    }

    public void setGroupPicture(String groupPicture) {
        this.groupPicture = groupPicture;
    }

    /**
     * Overrides the framework's getGroupId, so callers get the group id from the payload.
     */
    @Override
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getJoinState() {
        return joinState;
    }

    public void setJoinState(String joinState) {
        this.joinState = joinState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Android looks up this static field by name to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<TIMAddGroupMessageBean> CREATOR = new Creator<TIMAddGroupMessageBean>() {
        @Override
        public TIMAddGroupMessageBean createFromParcel(Parcel source) {
            return new TIMAddGroupMessageBean(source);
        }

        @Override
        public TIMAddGroupMessageBean[] newArray(int size) {
            return new TIMAddGroupMessageBean[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        // Includes the base fields, including businessID, which is not part of the parcel.
        return "TIMAddGroupMessageBean{" +
                "content='" + content + '\'' +
                ", sysMsgTypeIden='" + sysMsgTypeIden + '\'' +
                ", businessId='" + businessID + '\'' +
                ", groupName='" + groupName + '\'' +
                ", fromHeadPicture='" + fromHeadPicture + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", groupPicture='" + groupPicture + '\'' +
                ", groupId='" + groupId + '\'' +
                ", remark='" + remark + '\'' +
                ", groupDesc='" + groupDesc + '\'' +
                ", joinState='" + joinState + '\'' +
                ", createTime=" + createTime +
                '}';
    }

}

/*
 * Carries an invitation to join a group task and passes it between Android components as a
 * Parcelable. It holds the group id, the inviter's id, name and head picture, and a cover path
 * string. writeToParcel and the Parcel constructor move the five strings in one fixed order, and
 * CREATOR is the entry point Android uses to rebuild the object. The nested ConverPathListBean
 * parcels a pair of cover path and video name using the same pattern.
 */
package com.melnelix.z92waiyu.txIM.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 邀请分享消息
 */
public class AddGroupTaskMessage implements Parcelable {

    /**
     * groupId:组ID
     * fromHeadPicture:邀请人头像
     * fromUserName：邀请人名称
     * fromUserId:邀请人ID
     * coverPathList：视频封面List
     */

    private String groupId;
    /**
     * coverPathList is a single String; no list type is parcelled by this class, whatever its name
     * suggests.
     */
    private String fromHeadPicture;
    private String fromUserName;
    private String fromUserId;
    private String coverPathList;

    public AddGroupTaskMessage() {
    }

    /**
     * Writes groupId, fromHeadPicture, fromUserName, fromUserId and coverPathList in that order.
     * writeString accepts null, so unset fields come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.fromHeadPicture);
        dest.writeString(this.fromUserName);
        dest.writeString(this.fromUserId);
        dest.writeString(this.coverPathList);
    }

    /**
     * Reads the five strings in the order writeToParcel wrote them. Adding or reordering a field
     * on only one side shifts every later value into the wrong field.
     */
    public AddGroupTaskMessage(Parcel in) {
        this.groupId = in.readString();
        this.fromHeadPicture = in.readString();
        this.fromUserName = in.readString();
        this.fromUserId = in.readString();
        this.coverPathList = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so renaming
     * it or making it non-static stops the object from being read back.
     */
    public static final Parcelable.Creator<AddGroupTaskMessage> CREATOR = new Parcelable.Creator<AddGroupTaskMessage>() {
        @Override
        public AddGroupTaskMessage createFromParcel(Parcel source) {
            return new AddGroupTaskMessage(source);
        }

        @Override
        public AddGroupTaskMessage[] newArray(int size) {
            return new AddGroupTaskMessage[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public String getCoverPathList() {
        return coverPathList;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setCoverPathList(String coverPathList) {
        this.coverPathList = coverPathList;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Pairs a cover path with a video name, written and read as coverPath then videoName. It has
     * its own CREATOR, so it can be parcelled on its own, apart from the outer class.
     */
    public static class ConverPathListBean implements Parcelable {

        private String coverPath;
        private String videoName;

        public ConverPathListBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.coverPath);
            dest.writeString(this.videoName);
        }

        public ConverPathListBean(Parcel in) {
            this.coverPath = in.readString();
            this.videoName = in.readString();
        }

        public static final Creator<ConverPathListBean> CREATOR = new Creator<ConverPathListBean>() {
            @Override
            public ConverPathListBean createFromParcel(Parcel source) {
                return new ConverPathListBean(source);
            }

            @Override
            public ConverPathListBean[] newArray(int size) {
                return new ConverPathListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }


        public String getCoverPath() {
            return coverPath;
        }

        public String getVideoName() {
            return videoName;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }
    }
}

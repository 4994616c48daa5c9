/*
 * Parcelable bundle of the four values used to share a dub: its id, video name, video path and
 * cover path. A Parcel reads values back by position, so writeToParcel and the Parcel constructor
 * must handle the fields in the same order. If one side is reordered, values land in the wrong
 * fields without any error. CREATOR is the static hook Android uses to rebuild instances from a
 * Parcel.
 */
package com.melnelix.z92waiyu.show.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *@描述   分享使用
 */
public class DubShareInfo implements Parcelable {
    private String dubId;
    private String videoName;
    private String videoPath;
    private String coverPath;

    public DubShareInfo(String dubId, String videoName, String videoPath, String coverPath) {
        this.dubId = dubId;
        this.videoName = videoName;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, name, path, cover. The Parcel constructor below must read in exactly
        // this order.
        dest.writeString(dubId);
        dest.writeString(videoName);
        dest.writeString(videoPath);
        dest.writeString(coverPath);

    }
    /**
     * Reads back in the order writeToParcel wrote: id, name, path, cover.
     */
    public DubShareInfo(Parcel in){
        this.dubId = in.readString();
        this.videoName = in.readString();
        this.videoPath = in.readString();
        this.coverPath = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDubId() {
        return dubId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Android finds this field by reflection, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Creator<DubShareInfo> CREATOR = new Creator<DubShareInfo>() {
        @Override
        public DubShareInfo createFromParcel(Parcel source) {
            return new DubShareInfo(source);
        }

        @Override
        public DubShareInfo[] newArray(int size) {
            return new DubShareInfo[size];
        }
    };
}

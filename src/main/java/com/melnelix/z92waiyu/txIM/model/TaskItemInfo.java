/*
 * Holds one task entry of a group and passes it between Android components as a Parcelable. It
 * stores music and video paths, ids, names, a cover, a completion state and count, and a list of
 * finished works as maps. Five of these values have two fields each, one camelCase and one
 * snake_case. These fields are independent: nothing here copies one into the other, so a caller
 * must read whichever one the source filled. Parcelling moves all fourteen fields in one fixed
 * order, with the Integer values and the list written by value.
 */
package com.melnelix.z92waiyu.txIM.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * 任务groupItem
 */
public class TaskItemInfo implements Parcelable {

    /**
     * bgMusic_path:背景乐原地址
     * video_path:视频地址
     * matchId：match_id
     * match_id:match_id
     * videoId:视频ID
     * video_id:视频ID
     * video_name:视频名称
     * videoName:视频名称
     * cover_path：封面地址
     * completeStatus:完成状态
     * complete_state:完成状态
     * completeCount:完成次数
     * complete_count:完成次数
     * dubList：完成作品list
     */
    private String bgMusic_path;
    private String video_path;
    /**
     * matchId and match_id are separate fields with separate getters and setters; setting one
     * leaves the other unchanged, and the same holds for the other camelCase and snake_case pairs.
     */
    private String matchId;
    private String match_id;
    private String videoId;
    private String video_id;
    private String videoName;
    private String video_name;
    private String cover_path;
    /**
     * These four are Integer objects. writeToParcel writes them with writeValue, so any of them
     * may be null when parcelling. The no-arg constructor leaves them null.
     */
    private Integer completeStatus;
    private Integer complete_state;
    private Integer completeCount;
    private Integer complete_count;
    /**
     * The elements are raw Maps. Each map's keys and values go through Parcel's generic value
     * writer, so they must be types a Parcel can hold or writeList fails at runtime.
     */
    private ArrayList<Map> dubList;


    /**
     * Leaves every field null, dubList included, until the setters fill them.
     */
    public TaskItemInfo() {
    }


    /**
     * There are fourteen values, in this order: nine strings, four Integer values, then the list. The Parcel
     * constructor must read them in exactly the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bgMusic_path);
        dest.writeString(this.video_path);
        dest.writeString(this.matchId);
        dest.writeString(this.match_id);
        dest.writeString(this.videoId);
        dest.writeString(this.video_id);
        dest.writeString(this.videoName);
        dest.writeString(this.video_name);
        dest.writeString(this.cover_path);
        dest.writeValue(this.completeStatus);
        dest.writeValue(this.complete_state);
        dest.writeValue(this.completeCount);
        dest.writeValue(this.complete_count);
        dest.writeList(this.dubList);
    }

    public TaskItemInfo(Parcel in) {
        this.bgMusic_path = in.readString();
        this.video_path = in.readString();
        this.matchId = in.readString();
        this.match_id = in.readString();
        this.videoId = in.readString();
        this.video_id = in.readString();
        this.videoName = in.readString();
        this.video_name = in.readString();
        this.cover_path = in.readString();
        // These are read back with readValue, so a null count stays null in the parcelled copy.
        this.completeStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.complete_state = (Integer) in.readValue(Integer.class.getClassLoader());
        this.completeCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.complete_count = (Integer) in.readValue(Integer.class.getClassLoader());
        // dubList gets a fresh ArrayList before readList fills it, so a copy built from a Parcel
        // has a non-null list object.
        this.dubList = new ArrayList();
        // The class loader passed here is used to resolve any Parcelable or Serializable values
        // found inside the list's maps.
        in.readList(this.dubList, Map.class.getClassLoader());
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; newArray only allocates the
     * array, leaving every entry null.
     */
    public static final Parcelable.Creator<TaskItemInfo> CREATOR = new Parcelable.Creator<TaskItemInfo>() {
        @Override
        public TaskItemInfo createFromParcel(Parcel source) {
            return new TaskItemInfo(source);
        }

        @Override
        public TaskItemInfo[] newArray(int size) {
            return new TaskItemInfo[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getBgMusic_path() {
        return bgMusic_path;
    }

    /**
     * Returns the boxed Integer. Assigning it to an int when it is null throws
     * NullPointerException, as in int n = getCompleteCount() on a fresh object.
     */
    public Integer getCompleteCount() {
        return completeCount;
    }

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    public Integer getComplete_count() {
        return complete_count;
    }

    public Integer getComplete_state() {
        return complete_state;
    }

    public String getCover_path() {
        return cover_path;
    }

    /**
     * Returns the list itself, so changes the caller makes to it also change this object's
     * dubList.
     */
    public ArrayList<Map> getDubList() {
        return dubList;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getMatch_id() {
        return match_id;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setBgMusic_path(String bgMusic_path) {
        this.bgMusic_path = bgMusic_path;
    }

    public void setCompleteCount(Integer completeCount) {
        this.completeCount = completeCount;
    }

    public void setCompleteStatus(Integer completeStatus) {
        this.completeStatus = completeStatus;
    }

    public void setComplete_count(Integer complete_count) {
        this.complete_count = complete_count;
    }

    public void setComplete_state(Integer complete_state) {
        this.complete_state = complete_state;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    /**
     * Keeps the caller's list by reference, so later edits the caller makes show up here and in
     * the next writeToParcel.
     */
    public void setDubList(ArrayList<Map> dubList) {
        this.dubList = dubList;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public void setMatch_id(String match_id) {
        this.match_id = match_id;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }
}

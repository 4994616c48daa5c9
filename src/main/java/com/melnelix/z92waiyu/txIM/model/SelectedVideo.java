/*
 * Describes one chosen video (id, cover path, play path, play count, name and author) and lets it
 * cross Android component boundaries as a Parcelable. Six strings go out in writeToParcel and come
 * back in the Parcel constructor in the same order, and CREATOR rebuilds instances from a parcel.
 */
package com.melnelix.z92waiyu.txIM.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedVideo implements Parcelable {

    /**
     * videoId:视频ID
     * filePath:视频封面地址
     * mp4Path:视频播放地址
     * playCount：视频播放次数
     * videoName：视频名称
     * author：作者
     */

    private String videoId;                     //视频ID
    private String filePath;                    //视频封面地址
    private String mp4Path;                     //视频播放地址
    /**
     * playCount is kept as a String, so callers that need a number must parse it themselves.
     */
    private String playCount;                   //视频播放次数
    private String videoName;                   //视频名称
    private String author;                      //作者

    /**
     * Has no author parameter, so author stays null until setAuthor is called; it is still
     * parcelled, as null.
     */
    public SelectedVideo(String videoId, String filePath, String mp4Path, String playCount, String videoName) {
        this.videoId = videoId;
        this.filePath = filePath;
        this.mp4Path = mp4Path;
        this.playCount = playCount;
        this.videoName = videoName;
    }

    /**
     * author is written last, after the five values the constructor takes, and the Parcel
     * constructor reads it last as well; the two orders must stay identical.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.filePath);
        dest.writeString(this.mp4Path);
        dest.writeString(this.playCount);
        dest.writeString(this.videoName);
        dest.writeString(this.author);
    }

    /**
     * Leaves all six fields null, for filling through the setters.
     */
    public SelectedVideo() {
    }

    public SelectedVideo(Parcel in) {
        this.videoId = in.readString();
        this.filePath = in.readString();
        this.mp4Path = in.readString();
        this.playCount = in.readString();
        this.videoName = in.readString();
        this.author = in.readString();
    }

    public static final Parcelable.Creator<SelectedVideo> CREATOR = new Parcelable.Creator<SelectedVideo>() {
        @Override
        public SelectedVideo createFromParcel(Parcel source) {
            return new SelectedVideo(source);
        }

        @Override
        public SelectedVideo[] newArray(int size) {
            return new SelectedVideo[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public String getPlayCount() {
        return playCount;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}

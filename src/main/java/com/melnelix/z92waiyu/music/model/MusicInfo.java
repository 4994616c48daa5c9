/*
 * Describes one track for playback and travels as a Parcelable. The four strings are fixed at
 * construction. Only currentPosition changes, through its setter. writeToParcel writes the fields
 * in constructor order, and the Parcel constructor depends on that order because it passes its
 * reads straight to the main constructor.
 */
package com.melnelix.z92waiyu.music.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交给 MusicPlayService 播放的一首歌（Intent extra "MusicInfo"）。currentPosition 是播放位置，-1 为未开始。
 */
public class MusicInfo implements Parcelable {
    private final String musicId;
    private final String title;
    private final String coverUrl;
    private final String musicUrl;
    private int currentPosition;

    public MusicInfo(String musicId, String title, String coverUrl, String musicUrl, int currentPosition) {
        this.musicId = musicId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.musicUrl = musicUrl;
        this.currentPosition = currentPosition;
    }

    protected MusicInfo(Parcel in) {
        // Java evaluates arguments left to right, so the four reads map to musicId, title,
        // coverUrl and musicUrl in the order they were written.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicId);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(musicUrl);
        // Written last, to match the readInt that comes last in the Parcel constructor.
        dest.writeInt(currentPosition);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}

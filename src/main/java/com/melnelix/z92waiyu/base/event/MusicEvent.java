/*
 * Carries a music action with a set of fields chosen by the constructor: id and cover, a
 * MusicInfo, both, or id with play position and state. No constructor sets voicePath; only
 * setVoicePath fills it. Every field is mutable through setters.
 */
package com.melnelix.z92waiyu.base.event;

import com.melnelix.z92waiyu.music.model.MusicInfo;

public class MusicEvent {
    private String action;
    private String musicId;
    private String state;
    /**
     * Stays zero unless the position-and-state constructor sets it, so zero can also mean the
     * value was never given.
     */
    private int playPosition;
    private String coverPath;
    private String voicePath;
    private MusicInfo musicInfo;

    public MusicEvent(String action, String musicId, String coverPath) {
        this.action = action;
        this.musicId = musicId;
        this.coverPath = coverPath;
    }

    /**
     * The musicId and coverPath fields stay null here, so getMusicId returns null for these
     * events.
     */
    public MusicEvent(String action, MusicInfo musicInfo) {
        this.action = action;
        this.musicInfo = musicInfo;
    }

    public MusicEvent(String action, String musicId, String coverPath, MusicInfo musicInfo) {
        this.action = action;
        this.musicId = musicId;
        this.coverPath = coverPath;
        this.musicInfo = musicInfo;
    }

    /**
     * Only this constructor sets state and playPosition; coverPath and musicInfo stay null.
     */
    public MusicEvent(String action, String musicId, int playPosition, String state) {
        this.action = action;
        this.musicId = musicId;
        this.playPosition = playPosition;
        this.state = state;
    }

    public String getAction() {
        return action;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getMusicId() {
        return musicId;
    }

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns null unless setVoicePath was called.
     */
    public String getVoicePath() {
        return voicePath;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }
}

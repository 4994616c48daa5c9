/*
 * Serializable record for one audio item: remote cover and voice addresses, the local paths they
 * are saved to, download progress and a numeric download state. It travels to FMDownloadService as
 * an Intent extra, which is why it implements Serializable, and the service changes its state,
 * progress and total as download callbacks arrive. The two constructors differ only in whether
 * playState is given; the shorter one leaves it at 0.
 */
package com.melnelix.z92waiyu.FM.modle;

import java.io.Serializable;

public class FMEntity implements Serializable {

    private int listen_id;
    /**
     * cover_path and voice_path are the source addresses passed to HttpUtil.downLoadFile;
     * localCoverPath and localVoicePath are the targets it writes to.
     */
    private String title, content, cover_path, voice_path;
    /**
     * Held as strings because the download service stores String.valueOf of the callback's current
     * and maximum counts here.
     */
    private String progress, total;
    /**
     * Download state as the service sets it: 0 queued, 1 downloading, 2 paused, 3 finished, 4
     * failed; 4 is only sent in events, and the store gets 2 in that case.
     */
    private int state;
    private String localVoicePath, localCoverPath;
    /**
     * Kept apart from state; stays 0 unless the eleven-argument constructor or setPlayState sets
     * it.
     */
    private int playState = 0;

    public FMEntity(){}

    public FMEntity(int listen_id, String title, String content, String cover_path, String voice_path, String progress, String total, int state, String localVoicePath, String localCoverPath) {
        this.listen_id = listen_id;
        this.title = title;
        this.content = content;
        this.cover_path = cover_path;
        this.voice_path = voice_path;
        this.progress = progress;
        this.total = total;
        this.state = state;
        this.localVoicePath = localVoicePath;
        this.localCoverPath = localCoverPath;
    }

    public FMEntity(int listen_id, String title, String content, String cover_path, String voice_path, String progress, String total, int state, String localVoicePath, String localCoverPath, int playState) {
        this.listen_id = listen_id;
        this.title = title;
        this.content = content;
        this.cover_path = cover_path;
        this.voice_path = voice_path;
        this.progress = progress;
        this.total = total;
        this.state = state;
        this.localVoicePath = localVoicePath;
        this.localCoverPath = localCoverPath;
        this.playState = playState;
    }

    public String getContent() {
        return content;
    }

    public String getCover_path() {
        return cover_path;
    }

    public int getListen_id() {
        return listen_id;
    }

    public String getLocalCoverPath() {
        return localCoverPath;
    }

    public String getLocalVoicePath() {
        return localVoicePath;
    }

    public int getPlayState() {
        return playState;
    }

    public String getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public void setListen_id(int listen_id) {
        this.listen_id = listen_id;
    }

    public void setLocalCoverPath(String localCoverPath) {
        this.localCoverPath = localCoverPath;
    }

    public void setLocalVoicePath(String localVoicePath) {
        this.localVoicePath = localVoicePath;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    @Override
    public String toString() {
        // Prints only id, title, state and playState, which is what the service's log lines show;
        // paths and progress are left out.
        return "FMEntity{" +
                "listen_id=" + listen_id +
                ", title='" + title + '\'' +
                ", state=" + state +
                ", playState=" + playState +
                '}';
    }

}

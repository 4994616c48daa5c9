/*
 * One course video, shared by the server response, the download table and screens. The field
 * initializers set state to INIT and progress and total to "0", and the no-argument constructor
 * keeps them. A Gson-parsed video without those keys therefore starts in INIT with zero bytes.
 */
package com.melnelix.z92waiyu.personalCenter.model;

import java.io.Serializable;

/**
 * 课程视频：服务器 videoList 的一项（Gson），也是 DownloadDao 的一行，以 Intent extra "video" 传递。
 * state 取 INIT、WAIT、DOWNLOADING、PAUSE、FINISH；progress、total 是字节数的十进制字符串。
 */
public class Video implements Serializable {
    private String id;
    private String course;
    private String videoName;
    private String url;
    private String state = "INIT";
    private String progress = "0";
    private String total = "0";
    /** 下载速度，字节/秒，只随 DOWNLOADING 事件带出 */
    private long downloadSpeed;
    /**
     * position has a setter but no getter in this class.
     */
    private int position;

    public Video() {
    }

    /**
     * Arguments run course, id, name, url, state, progress, total, so course comes before id,
     * unlike the field order.
     */
    public Video(String course, String id, String videoName, String url, String state, String progress, String total) {
        this.course = course;
        this.id = id;
        this.videoName = videoName;
        this.url = url;
        this.state = state;
        this.progress = progress;
        this.total = total;
    }

    public String getId() {
        return id;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getUrl() {
        return url;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

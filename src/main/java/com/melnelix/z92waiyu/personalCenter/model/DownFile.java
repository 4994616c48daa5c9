/*
 * Describes one video file in a download folder, with its selection state, size, timestamp and
 * watch progress. The constructor sets name, path and select. The other fields start at their
 * defaults and are filled in through setters.
 */
package com.melnelix.z92waiyu.personalCenter.model;

/**
 * 下载目录中的一个视频文件。progress 和 duration 是毫秒：progress 为 -1 表示没看过，
 * 等于 duration 表示已看完。
 */
public class DownFile {
    private String name;
    private String path;
    private boolean select;
    private long size;
    private long lastModified;
    /**
     * Starts at -1 so a new entry reads as not watched until setProgress is called.
     */
    private long progress = -1;
    private long duration;
    /**
     * nameChar has a setter but no getter in this class.
     */
    private char[] nameChar;

    public DownFile(String name, String path, boolean select) {
        this.name = name;
        this.path = path;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNameChar(char[] nameChar) {
        this.nameChar = nameChar;
    }
}

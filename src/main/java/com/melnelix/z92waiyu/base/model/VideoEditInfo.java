/*
 * Serializable pair of a video file path and a time value; toString prints both and wraps the time
 * in quotes like a string.
 */
package com.melnelix.z92waiyu.base.model;

import java.io.Serializable;

/**
 * 描述：视频剪切对象
 */
public class VideoEditInfo implements Serializable {
    /**
     * 描述：视频文件路径
     */
    public String path;
    /**
     * 描述：时间
     */
    public long time;

    @Override
    public String toString() {
        return "VideoEditInfo{" +
                "path='" + path + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}

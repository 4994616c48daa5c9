/*
 * One subtitle line with its text and a begin/end time window in milliseconds, set only in the
 * constructor.
 */
package com.melnelix.z92waiyu.base.model;

/**
 * 字幕行 subTitleContent:字幕内容 beginTime/endTime:起止时间(毫秒)
 */
public class SubtitleInfo {
    private String subTitleContent;
    private long beginTime;
    private long endTime;

    /**
     * Any values are accepted as given; nothing orders or checks beginTime against endTime.
     */
    public SubtitleInfo(String subTitleContent, long beginTime, long endTime) {
        this.subTitleContent = subTitleContent;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getSubTitleContent() {
        return subTitleContent;
    }

    public long getBeginTime() {
        return beginTime;
    }
}

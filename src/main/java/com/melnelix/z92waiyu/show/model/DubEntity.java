/*
 * Serializable model of one subtitle line to be dubbed. It holds the line's play window, text,
 * rule name and ids, plus UI state for the list that shows it: an animation stage, a progress
 * value, and recorded and playing flags. The constructors set the timing and text, and optionally
 * progress, recorded and playing. The ids, the rule name and anim are set only through setters.
 * anim starts at ANIM_NO_DUB and is meant to hold one of the three ANIM_ constants, but setAnim
 * accepts any int.
 */
package com.melnelix.z92waiyu.show.model;

import java.io.Serializable;

public class DubEntity implements Serializable {
    /**
     * beginTime and endTime are plain ints. The setters accept them in either order, so keeping
     * endTime at or after beginTime is left to the caller.
     */
    private int beginTime; //播放开始时间 换音
    private int endTime; //播放结束时间	换音
    private String subTitleContent; //台词内容           换音
    private String ruleName; //句子名称
    private String ruleId;//台词id
    private String subTitleId; //台词表id

    /**
     * Stages for the anim field. A line moves from no dub (0), to needing its animation started
     * (1), to animation already started (2).
     */
    public static final int ANIM_NO_DUB = 0; //动画无配音
    public static final int ANIM_NEED_START = 1;//需要启动动画
    public static final int ANIM_START_FINISH = 2;//已启动动画

    private int anim = ANIM_NO_DUB; //没配音
    /**
     * progress runs from 0 at the start of the line to 100 at its end; for example, 50 means
     * halfway. The value is not clamped, so callers keep it within 0 to 100.
     */
    private int progress; //在字幕上的进度 开始 0 100 结束

    private boolean isRecord; //是否录制完

    private boolean isPlay;

    public DubEntity() {
    }

    /**
     * Each longer constructor sets one more field than the one before. Fields not passed keep
     * their defaults: 0, false, null, and ANIM_NO_DUB for anim.
     */
    public DubEntity(int beginTime, int endTime, String subTitleContent) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subTitleContent = subTitleContent;
    }

    public DubEntity(int beginTime, int endTime, String subTitleContent, int progress) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subTitleContent = subTitleContent;
        this.progress = progress;
    }

    public DubEntity(int beginTime, int endTime, String subTitleContent, int progress, boolean isRecord) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subTitleContent = subTitleContent;
        this.progress = progress;
        this.isRecord = isRecord;
    }

    public DubEntity(int beginTime, int endTime, String subTitleContent, int progress, boolean isRecord, boolean isPlay) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subTitleContent = subTitleContent;
        this.progress = progress;
        this.isRecord = isRecord;
        this.isPlay = isPlay;
    }

    public int getAnim() {
        return anim;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getProgress() {
        return progress;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getSubTitleContent() {
        return subTitleContent;
    }

    public String getSubTitleId() {
        return subTitleId;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setAnim(int anim) {
        this.anim = anim;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRecord(boolean record) {
        isRecord = record;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setSubTitleContent(String subTitleContent) {
        this.subTitleContent = subTitleContent;
    }

    public void setSubTitleId(String subTitleId) {
        this.subTitleId = subTitleId;
    }

    @Override
    public String toString() {
        // Debug string covering timing, text, ids, progress and the two flags. String values are
        // quoted, so a null prints as 'null'.
        return "DubEntity{" +
                "beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", subTitleContent='" + subTitleContent + '\'' +
                ", ruleName='" + ruleName + '\'' +
                ", ruleId='" + ruleId + '\'' +
                ", subTitleId='" + subTitleId + '\'' +
                ", progress=" + progress +
                ", isRecord=" + isRecord +
                ", isPlay=" + isPlay +
                '}';
    }
}

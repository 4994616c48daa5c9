/*
 * Holds one statement of a topic together with per-item playback and recording state. The first
 * group of fields carries the statement text in two forms, the statement, topic and file ids, a
 * file path and a collect id. The remaining fields track normal and slow playback, whether the
 * record group is shown, whether a recording exists, and a count. Because the class implements
 * Serializable, both the content and the state fields are written whenever the object is
 * serialized.
 */
package com.melnelix.z92waiyu.speak.model;

import java.io.Serializable;

public class TopicEntity implements Serializable {
    private String file_id;
    private String file_path;
    private String statement_chinese;
    private String statement_content;
    private String statement_id;
    private String topic_id;
    /**
     * Primitive fields default to 0 or false until a setter runs, so an unset collect_id reads as
     * 0.
     */
    private int collect_id;

    /**
     * The fields from here down are per-item UI state that sits alongside the content fields.
     */
    private boolean hasShowRecordGroup;
    private boolean isPlaying;
    /**
     * progress and max form a pair for normal playback. progressSlow and maxSlow, together with
     * isPlayingSlow, keep a separate state for slow playback, so the two can change independently.
     */
    private long progress;
    private long max;
    private boolean hasRecord;

    private boolean isPlayingSlow;
    private long progressSlow;
    private long maxSlow;
    private int count;


    public String getFile_id() {
        return file_id;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getStatement_chinese() {
        return statement_chinese;
    }

    public String getStatement_content() {
        return statement_content;
    }

    public String getStatement_id() {
        return statement_id;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setStatement_chinese(String statement_chinese) {
        this.statement_chinese = statement_chinese;
    }

    public void setStatement_content(String statement_content) {
        this.statement_content = statement_content;
    }

    public void setStatement_id(String statement_id) {
        this.statement_id = statement_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public boolean isHasShowRecordGroup() {
        return hasShowRecordGroup;
    }

    public void setHasShowRecordGroup(boolean hasShowRecordGroup) {
        this.hasShowRecordGroup = hasShowRecordGroup;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * The setter's parameter is named playing, so the bean property pair is isPlaying and
     * setPlaying.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public boolean isHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    public void setCollect_id(int collect_id) {
        this.collect_id = collect_id;
    }

    public int getCollect_id() {
        return collect_id;
    }

    public boolean isPlayingSlow() {
        return isPlayingSlow;
    }

    public void setPlayingSlow(boolean playingSlow) {
        isPlayingSlow = playingSlow;
    }

    public long getProgressSlow() {
        return progressSlow;
    }

    public void setProgressSlow(long progressSlow) {
        this.progressSlow = progressSlow;
    }

    public long getMaxSlow() {
        return maxSlow;
    }

    public void setMaxSlow(long maxSlow) {
        this.maxSlow = maxSlow;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

/*
 * Serializable record of one saved dubbing draft: which video it is, how many lines it has and how
 * many are recorded, where its cover and recorded audio live, a combine-info string, the dub type
 * and a subtitle id. It is filled either by the nine-argument constructor or by the empty
 * constructor followed by setters. Because it implements Serializable, a whole instance can be
 * written and read back with standard Java serialization.
 */
package com.melnelix.z92waiyu.show.model;

import java.io.Serializable;

/**
 *@描述 草稿箱实体类
 */
public class DraftsBoxEntity implements Serializable {
    private int video_id; //	视频id
    private String video_name;//	视频名称
    /**
     * max_dub and current_dub together give recording progress, for example 3 of 10 lines
     * recorded. The setters accept any int, so keeping current_dub between 0 and max_dub is the
     * caller's job.
     */
    private int max_dub;//	最大句数
    private int current_dub;//当前已录制句数

    private String cover_path; //	封面
    private String audio_path; //	录音	换音
    /**
     * This class never parses combine_info. It stores and returns the string exactly as given.
     */
    private String combine_info; //	合并音视频时需要用到的信息
    private int dub_type; //	配音类型
    /**
     * create_time has no constructor argument. It stays 0 until setCreate_time is called.
     */
    private long create_time;
    private String sub_infoId; //	字幕库id

    public DraftsBoxEntity() {
    }

    /**
     * Sets every field except create_time, which keeps its default of 0.
     */
    public DraftsBoxEntity(int video_id, String video_name, int max_dub, int current_dub, String cover_path, String audio_path, String combine_info, int dub_type,String sub_infoId) {
        this.video_id = video_id;
        this.video_name = video_name;
        this.max_dub = max_dub;
        this.current_dub = current_dub;
        this.cover_path = cover_path;
        this.audio_path = audio_path;
        this.combine_info = combine_info;
        this.dub_type = dub_type;
        this.sub_infoId = sub_infoId;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public String getCombine_info() {
        return combine_info;
    }

    public String getCover_path() {
        return cover_path;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getCurrent_dub() {
        return current_dub;
    }

    public int getDub_type() {
        return dub_type;
    }

    public int getMax_dub() {
        return max_dub;
    }

    public String getSub_infoId() {
        return sub_infoId;
    }

    public int getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public void setCombine_info(String combine_info) {
        this.combine_info = combine_info;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCurrent_dub(int current_dub) {
        this.current_dub = current_dub;
    }

    public void setDub_type(int dub_type) {
        this.dub_type = dub_type;
    }

    public void setMax_dub(int max_dub) {
        this.max_dub = max_dub;
    }

    public void setSub_infoId(String sub_infoId) {
        this.sub_infoId = sub_infoId;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string for logging. String fields are wrapped in single quotes,
        // so a null value prints as 'null' and can be confused with the literal text "null".
        return "DraftsBoxEntity{" +
                "video_id=" + video_id +
                ", video_name='" + video_name + '\'' +
                ", max_dub=" + max_dub +
                ", current_dub=" + current_dub +
                ", cover_path='" + cover_path + '\'' +
                ", audio_path='" + audio_path + '\'' +
                ", combine_info='" + combine_info + '\'' +
                ", dub_type=" + dub_type +
                ", create_time=" + create_time +
                '}';
    }
}

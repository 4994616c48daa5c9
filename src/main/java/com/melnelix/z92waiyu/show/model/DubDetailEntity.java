/*
 * Serializable carrier for one dubbing session. It groups the video id and name, several path
 * variants, the dub type, rule and source ids, contest ids, and whether the session came from a
 * draft. The path variants are a result path that changes as filters or subtitles are applied,
 * network paths with and without sound, a local folder path and a plain videoPath. The two
 * constructors fill only the identity and path fields. Everything else is set through setters and
 * stays null, false or 0 until then. There is no validation, so readers must handle null for any
 * field that was not set.
 */
package com.melnelix.z92waiyu.show.model;

import java.io.Serializable;
import java.util.Map;

/**
 *@描述 配音实体类, 跳转播放页用到的实体类
 */
public class DubDetailEntity implements Serializable {
    /**
     * resultVideoPath is overwritten whenever the user applies effects. Code that needs the
     * current video should read it again instead of keeping an earlier value.
     */
    private String resultVideoPath;//实时变化的视频path，可能有滤镜，可能有字幕
    private String videoId;//视频id
    private String videoName;//视频名字
    private String coverPath; //封面
    private String videoNetPath;//有声视频网络路径
    private String videoMutePath; //无声视频网络路径

    private String foldersPath;//无声文件绝对路径 (本地视频)

    private String videoPath;
    /**
     * Java already defaults an int field to 0, so this initializer only makes the starting dub
     * type explicit.
     */
    private int dubType = 0;  //配音类型
    private String ruleId; //规则id
    private String sponsorId;  //视频来源 (系统， 赛事， 私域 id)
    private String joinId; //配音比赛id，加入比赛id
    private boolean isDiyBgm;//是否选择了自定义的bgm
    /**
     * ruleInfo1 and ruleInfo2 are raw Map types, so nothing enforces key or value types and
     * callers must cast when reading. For the entity to serialize, the map and its contents must
     * be Serializable; otherwise Java serialization throws NotSerializableException.
     */
    private Map ruleInfo1;
    private Map ruleInfo2;
    /**
     * When isDrafts is true, infoId holds the id of the draft the session came from.
     */
    private boolean isDrafts; //是否是草稿箱来的
    private String infoId; //草稿箱id


    private String competitionId; //比赛的原数据id


    public DubDetailEntity() {
    }


    /**
     * Constructor for video reached through network paths. foldersPath and all other fields are
     * left unset.
     */
    public DubDetailEntity(String resultVideoPath, String videoId, String videoName, String coverPath, String videoNetPath, String videoMutePath) {
        this.resultVideoPath = resultVideoPath;
        this.videoId = videoId;
        this.videoName = videoName;
        this.coverPath = coverPath;
        this.videoNetPath = videoNetPath;
        this.videoMutePath = videoMutePath;
    }

    /**
     * Same as the six-argument constructor, and also stores foldersPath for a local silent video
     * file.
     */
    public DubDetailEntity(String resultVideoPath, String videoId, String videoName, String coverPath, String videoNetPath, String videoMutePath,String foldersPath) {
        this.resultVideoPath = resultVideoPath;
        this.videoId = videoId;
        this.videoName = videoName;
        this.coverPath = coverPath;
        this.videoNetPath = videoNetPath;
        this.videoMutePath = videoMutePath;
        this.foldersPath = foldersPath;
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getDubType() {
        return dubType;
    }

    public String getFoldersPath() {
        return foldersPath;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getJoinId() {
        return joinId;
    }

    public String getResultVideoPath() {
        return resultVideoPath;
    }

    public String getRuleId() {
        return ruleId;
    }

    public Map getRuleInfo1() {
        return ruleInfo1;
    }

    public Map getRuleInfo2() {
        return ruleInfo2;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoMutePath() {
        return videoMutePath;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoNetPath() {
        return videoNetPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isDiyBgm() {
        return isDiyBgm;
    }

    public boolean isDrafts() {
        return isDrafts;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDiyBgm(boolean diyBgm) {
        isDiyBgm = diyBgm;
    }

    public void setDrafts(boolean drafts) {
        isDrafts = drafts;
    }

    public void setDubType(int dubType) {
        this.dubType = dubType;
    }

    public void setFoldersPath(String foldersPath) {
        this.foldersPath = foldersPath;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setJoinId(String joinId) {
        this.joinId = joinId;
    }

    public void setResultVideoPath(String resultVideoPath) {
        this.resultVideoPath = resultVideoPath;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setRuleInfo1(Map ruleInfo1) {
        this.ruleInfo1 = ruleInfo1;
    }

    public void setRuleInfo2(Map ruleInfo2) {
        this.ruleInfo2 = ruleInfo2;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoMutePath(String videoMutePath) {
        this.videoMutePath = videoMutePath;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoNetPath(String videoNetPath) {
        this.videoNetPath = videoNetPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        // Lists the identity, path and id fields for logging. String values are quoted, so a null
        // shows as 'null'.
        return "DubDetailEntity{" +
                "resultVideoPath='" + resultVideoPath + '\'' +
                ", videoId='" + videoId + '\'' +
                ", videoName='" + videoName + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", videoNetPath='" + videoNetPath + '\'' +
                ", videoMutePath='" + videoMutePath + '\'' +
                ", foldersPath='" + foldersPath + '\'' +
                ", dubType=" + dubType +
                ", ruleId='" + ruleId + '\'' +
                ", sponsorId='" + sponsorId + '\'' +
                ", joinId='" + joinId + '\'' +
                ", isDrafts=" + isDrafts +
                ", infoId='" + infoId + '\'' +
                '}';
    }
}

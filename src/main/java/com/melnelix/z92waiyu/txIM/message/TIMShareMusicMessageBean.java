/*
 * Holds a shared music card: the track's id, name, cover path, singer and singer's nationality,
 * plus the sharer's name and photo. onParseDataMap reads all seven from the data map under keys
 * equal to the field names, giving getV "" as each default. Every field has a getter and a setter.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 音乐分享消息
 */
public class TIMShareMusicMessageBean extends BaseTIMMessageBean {
    private String musicId;//音乐ID
    private String musicName;//音乐名称
    private String singerName;//歌手
    private String nationality;//歌手国籍
    private String coverPath;//音乐封面
    private String userName;//分享者名称
    private String userPhoto;//分享者头像

    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.musicId = GeneralUtils.getV(dataMap, "musicId", "");
        this.musicName = GeneralUtils.getV(dataMap, "musicName", "");
        this.singerName = GeneralUtils.getV(dataMap, "singerName", "");
        // nationality is its own key, not part of singerName, and holds the singer's nationality.
        this.nationality = GeneralUtils.getV(dataMap, "nationality", "");
        this.coverPath = GeneralUtils.getV(dataMap, "coverPath", "");
        // userName and userPhoto describe whoever shared the music, kept apart from the singer
        // fields above.
        this.userName = GeneralUtils.getV(dataMap, "userName", "");
        this.userPhoto = GeneralUtils.getV(dataMap, "userPhoto", "");
    }

    public String getMusicId() {
        return musicId;
    }

    /**
     * Setter values last only until the next onParseDataMap call, which assigns all seven fields.
     */
    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}

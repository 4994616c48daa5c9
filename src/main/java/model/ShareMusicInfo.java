package model;

/**
 * 分享到聊天的音乐卡片内容：MusicMainActivity 填写，TIMSendMessageUtils.getShareMusicMessage 读出。
 * 分享者头像既是 headPicture 也是卡片的 userPhoto。
 */
public class ShareMusicInfo {
    private String musicId;
    private String musicName;
    private String singerName;
    private String nationality;
    private String coverPath;
    private String userName;
    private String headPicture;

    public String getMusicId() {
        return musicId;
    }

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
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }
}

/*
 * Plain bean for one row of a dubbing ranking list. It holds the dub and creator ids, the rank
 * position, a score, comment and praise counts, and display strings for the user and the video,
 * such as names, pictures, a level icon and an avatar frame. No constructor is declared, so the
 * implicit no-argument one is used and every field starts at null or 0 until its setter runs.
 * Unlike the draft and dub entities here, it does not implement Serializable.
 */
package com.melnelix.z92waiyu.show.model;

public class DubRankEntry {

    private String levelIcon;
    private String faceSurround;
    private String coverPath;
    private String headPicture;
    private String userName;
    private String signature;
    private String sex;
    private String commentHeadPicture;
    private String videoName;

    /**
     * score is a String, so any sorting by it compares text. For example, "9" sorts after "10"
     * unless the values are first parsed as numbers.
     */
    private String score;
    private int createId;
    /**
     * ranking is a stored value, 0 until set. This class does not tie it to score order.
     */
    private int ranking;
    /**
     * dubId is an int here, while DubShareInfo and DubShareModel hold dubId as a String. Passing a
     * row to either of them needs a conversion such as String.valueOf.
     */
    private int dubId; //dub_id
    private int commentCount;
    private int praiseCount;

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentHeadPicture() {
        return commentHeadPicture;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCreateId() {
        return createId;
    }

    public int getDubId() {
        return dubId;
    }

    public String getFaceSurround() {
        return faceSurround;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getRanking() {
        return ranking;
    }

    /**
     * Returns null until setRemark is called.
     */
    public String getRemark() {
        return remark;
    }

    public String getScore() {
        return score;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * remark is declared after the getters but works like every other field, with a getter and a
     * setter.
     */
    private String remark;

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentHeadPicture(String commentHeadPicture) {
        this.commentHeadPicture = commentHeadPicture;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public void setDubId(int dubId) {
        this.dubId = dubId;
    }

    public void setFaceSurround(String faceSurround) {
        this.faceSurround = faceSurround;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}

/*
 * Gson model for one entry in the user's course list. Every server field is a read-only string.
 * select is the only field with a setter, and it starts false.
 */
package com.melnelix.z92waiyu.personalCenter.model;

/**
 * 我的课程列表的一项（/course/myCourses，Gson）。expiryStatus 为 "0" 表示已过期；
 * expiryTime 形如 "yyyy-MM-dd HH:mm:ss"。
 */
public class MyCourse {
    private String courseId;
    private String courseName;
    private String picture;
    private String userId;
    private String expiryStatus;
    /**
     * Kept as text, so callers must parse it with the stated pattern before comparing dates.
     */
    private String expiryTime;
    private boolean select;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getPicture() {
        return picture;
    }

    public String getUserId() {
        return userId;
    }

    public String getExpiryStatus() {
        return expiryStatus;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

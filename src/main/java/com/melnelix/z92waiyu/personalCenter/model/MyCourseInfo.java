/*
 * Read-only Gson model of a course's header info. classHours and commentCount arrive as strings.
 * favour is an int and stays 0 when it is missing from the JSON.
 */
package com.melnelix.z92waiyu.personalCenter.model;

/**
 * 我的课程详情的课程信息（CourseDetail.myCourseInfo，Gson）。
 */
public class MyCourseInfo {
    private String courseName;
    private String picture;
    private String lecturer;
    private String classHours;
    private String commentCount;
    private int favour;

    public String getCourseName() {
        return courseName;
    }

    public String getPicture() {
        return picture;
    }

    public String getLecturer() {
        return lecturer;
    }

    public String getClassHours() {
        return classHours;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public int getFavour() {
        return favour;
    }
}

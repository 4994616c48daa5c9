/*
 * Gson model for one course's info and video list. Both fields stay null when the JSON omits them.
 */
package com.melnelix.z92waiyu.personalCenter.model;

import java.util.ArrayList;

/**
 * /course/selectMyCourseById 的 data（Gson）：课程信息和视频列表。
 */
public class CourseDetail {
    private MyCourseInfo myCourseInfo;
    private ArrayList<Video> videoList;

    public MyCourseInfo getMyCourseInfo() {
        return myCourseInfo;
    }

    public ArrayList<Video> getVideoList() {
        return videoList;
    }
}

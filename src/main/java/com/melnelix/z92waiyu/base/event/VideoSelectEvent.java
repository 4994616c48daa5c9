/*
 * Immutable event carrying one int action, fixed at construction and read through getAction.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 比赛视频选择事件
 */
public class VideoSelectEvent {
    private int action;

    public VideoSelectEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

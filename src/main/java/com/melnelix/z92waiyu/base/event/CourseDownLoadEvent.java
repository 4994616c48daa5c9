/*
 * Pairs an action string with an optional Video and posts itself on the default EventBus through
 * sendEvent, so a sender builds the event and then calls sendEvent.
 */
package com.melnelix.z92waiyu.base.event;

import com.melnelix.z92waiyu.personalCenter.model.Video;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载界面需要传递的数据
 */
public class CourseDownLoadEvent {
    private String action;
    private Video video;

    /**
     * The video stays null here, so subscribers must not assume getVideo returns a value for
     * action-only events.
     */
    public CourseDownLoadEvent(String action) {
        this.action = action;
    }

    public CourseDownLoadEvent(String action, Video video) {
        this.action = action;
        this.video = video;
    }

    public String getAction() {
        return action;
    }

    public Video getVideo() {
        return video;
    }

    //发送消息
    public void sendEvent() {
        EventBus.getDefault().post(this);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}

/*
 * Event holding an int type, set once in the constructor, for closing pages.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 关闭页面事件
 */
public class ActivityFinishEvent {
    private int type;

    public ActivityFinishEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

/*
 * Extends BaseEvent with one boolean flag, set at construction and changeable through setPush.
 */
package com.melnelix.z92waiyu.base.event;

import event.BaseEvent;

/**
 * 推送消息的事件
 */
public class CustomPushEvent extends BaseEvent {
    private boolean isPush;

    public CustomPushEvent(boolean isPush) {
        this.isPush = isPush;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setPush(boolean push) {
        isPush = push;
    }
}

/*
 * Event holding an int type, set once, for refreshing group info.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 刷新群资料事件
 */
public class RefreshGroupInfoEvent {
    private int type;

    public RefreshGroupInfoEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

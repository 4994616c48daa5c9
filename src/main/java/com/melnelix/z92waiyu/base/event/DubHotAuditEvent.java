/*
 * Event holding the list position of the item whose hot-dub audit has completed.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 热门配音审核完成事件
 */
public class DubHotAuditEvent {
    private int position;

    public DubHotAuditEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

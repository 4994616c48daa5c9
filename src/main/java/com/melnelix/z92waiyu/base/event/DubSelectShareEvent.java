/*
 * Adds an int type on top of the DubSelectEvent fields. Subscribers to DubSelectEvent may also
 * receive these events, depending on event-bus inheritance settings.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 分享作品筛选事件，比 DubSelectEvent 多一个来源 type
 */
public class DubSelectShareEvent extends DubSelectEvent {
    private int type;

    public DubSelectShareEvent(String userId, String typeId, int position, int eventType, int type) {
        super(userId, typeId, position, eventType);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

/*
 * Immutable filter event. userId and typeId say whose dubs to show and of which type, position is
 * the selected index, and eventType says which filter changed. All four values are set only in the
 * constructor.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 配音作品筛选事件 eventType: 0 类型, 1 子类型, 2 排序
 */
public class DubSelectEvent {
    private String userId;
    private String typeId;
    private int position;
    private int eventType;

    public DubSelectEvent(String userId, String typeId, int position, int eventType) {
        this.userId = userId;
        this.typeId = typeId;
        this.position = position;
        this.eventType = eventType;
    }

    public String getUserId() {
        return userId;
    }

    public String getTypeId() {
        return typeId;
    }

    public int getPosition() {
        return position;
    }

    public int getEventType() {
        return eventType;
    }
}

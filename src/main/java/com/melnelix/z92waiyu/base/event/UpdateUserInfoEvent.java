/*
 * Carries an integer event type and a refresh-all flag; the no-argument constructor is private, so
 * code outside the class must supply a type.
 */
package com.melnelix.z92waiyu.base.event;

public class UpdateUserInfoEvent {
    private int eventType = 0;
    private boolean isRefreshAll;

    /**
     * The isRefreshAll flag stays false when only the type is given.
     */
    public UpdateUserInfoEvent(int eventType) {
        this.eventType = eventType;
    }

    public UpdateUserInfoEvent(int eventType, boolean isRefreshAll) {
        this.eventType = eventType;
        this.isRefreshAll = isRefreshAll;
    }

    private UpdateUserInfoEvent() {
    }

    public int getEventType() {
        return eventType;
    }

    public boolean isRefreshAll() {
        return isRefreshAll;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setRefreshAll(boolean refreshAll) {
        isRefreshAll = refreshAll;
    }
}

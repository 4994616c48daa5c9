/*
 * Event holding the id, as a String, of the combine to remove.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 移除合配事件
 */
public class RemoveCombineEvent {
    private String id;

    public RemoveCombineEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

/*
 * Event holding an int type, set once, for refreshing the combine list.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 刷新合配列表事件
 */
public class RefreshCombineListEvent {
    private int type;

    public RefreshCombineListEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

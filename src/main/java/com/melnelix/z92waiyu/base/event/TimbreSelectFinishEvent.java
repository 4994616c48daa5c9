/*
 * Event holding an int type, set once, for a finished timbre selection.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 音色选择完成事件
 */
public class TimbreSelectFinishEvent {
    private int type;

    public TimbreSelectFinishEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

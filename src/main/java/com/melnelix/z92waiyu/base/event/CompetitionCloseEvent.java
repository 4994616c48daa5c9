/*
 * Event holding an int type, set once in the constructor, for closing a competition.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 比赛关闭事件
 */
public class CompetitionCloseEvent {
    private int type;

    public CompetitionCloseEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

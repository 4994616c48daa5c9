/*
 * Event holding an int action code, set once, for refreshing the competition list.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 比赛列表刷新事件
 */
public class CompetitionEvent {
    private int action;

    public CompetitionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

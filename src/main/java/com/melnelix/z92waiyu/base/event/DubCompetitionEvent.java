/*
 * Event holding the dub competition action code, set once in the constructor.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 配音比赛事件 action: 0 提交了作品, 1 关闭页面
 */
public class DubCompetitionEvent {
    private int action;

    public DubCompetitionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

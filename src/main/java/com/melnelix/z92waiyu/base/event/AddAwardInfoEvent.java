/*
 * Carries a list of award info records in a mutable holder; the list reference is stored and
 * returned as given, so every holder of it shares the same list.
 */
package com.melnelix.z92waiyu.base.event;

import com.melnelix.z92waiyu.competition.modle.AwardInfo;

import java.util.List;

/**
 * 颁奖信息事件
 */
public class AddAwardInfoEvent {
    private List<AwardInfo> data;

    public AddAwardInfoEvent(List<AwardInfo> data) {
        this.data = data;
    }

    public List<AwardInfo> getData() {
        return data;
    }

    public void setData(List<AwardInfo> data) {
        this.data = data;
    }
}

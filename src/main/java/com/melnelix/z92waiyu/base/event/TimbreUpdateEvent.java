/*
 * Event carrying the selected timbres, as a list of maps, for a role at a given position. The
 * one-argument constructor leaves position at its default 0.
 */
package com.melnelix.z92waiyu.base.event;

import java.util.List;
import java.util.Map;

/**
 * 音色更新事件 position: 角色位置, dataList: 选中的音色
 */
public class TimbreUpdateEvent {
    private int position;
    private List<Map<String, Object>> dataList;

    /**
     * position stays 0 here, so a receiver cannot tell this apart from an event built for role 0.
     */
    public TimbreUpdateEvent(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public TimbreUpdateEvent(int position, List<Map<String, Object>> dataList) {
        this.position = position;
        this.dataList = dataList;
    }

    public int getPosition() {
        return position;
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }
}

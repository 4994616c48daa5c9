package com.melnelix.z92waiyu.view.chartview.draw.data;

/**
 * One point given to the chart: its value and the label shown under it.
 */
public class InputData {
    private final int value;
    private final String timeStr;

    /** A null value counts as 0. */
    public InputData(Integer value, String timeStr) {
        this.value = value == null ? 0 : value;
        this.timeStr = timeStr;
    }

    public int getValue() {
        return value;
    }

    public String getTimeStr() {
        return timeStr;
    }
}

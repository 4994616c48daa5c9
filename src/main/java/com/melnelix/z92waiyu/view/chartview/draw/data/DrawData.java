package com.melnelix.z92waiyu.view.chartview.draw.data;

/**
 * Screen position of one point (start) and of the point after it (stop), in px. The last point's
 * stop lies one step further right at the same height.
 */
public class DrawData {
    private final int startX;
    private final int startY;
    private final int stopX;
    private final int stopY;

    public DrawData(int startX, int startY, int stopX, int stopY) {
        this.startX = startX;
        this.startY = startY;
        this.stopX = stopX;
        this.stopY = stopY;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getStopX() {
        return stopX;
    }

    public int getStopY() {
        return stopY;
    }
}

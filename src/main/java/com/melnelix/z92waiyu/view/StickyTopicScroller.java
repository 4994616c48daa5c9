/*
 * Smooth scroller that always lands the target's start on the container's start.
 */
package com.melnelix.z92waiyu.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class StickyTopicScroller extends LinearSmoothScroller {

    public StickyTopicScroller(Context context) {
        super(context);
    }

    /**
     * 始终将目标项的起始位置对齐到容器起始位置
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Ends and snapPreference are ignored; for viewStart 300 and boxStart 0 it returns -300,
        // shifting the item back until its start meets boxStart.
        return (boxStart - viewStart);
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return super.calculateSpeedPerPixel(displayMetrics);
    }
}

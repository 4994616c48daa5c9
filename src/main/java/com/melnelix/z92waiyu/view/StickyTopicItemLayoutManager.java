/*
 * Makes smoothScrollToPosition use StickyTopicScroller, so a smoothly scrolled-to item ends with
 * its start aligned to the list's start rather than at the nearest visible edge. Each constructor
 * keeps the context because the scroller needs it, and a new scroller is built for every call.
 */
package com.melnelix.z92waiyu.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * desc  : 平滑滚动时将目标项对齐到顶部
 */
public class StickyTopicItemLayoutManager extends LinearLayoutManager {
    private Context mContext;

    public StickyTopicItemLayoutManager(Context context) {
        super(context);
        this.mContext = context;
    }

    public StickyTopicItemLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.mContext = context;
    }

    public StickyTopicItemLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new StickyTopicScroller(mContext);
        // The state argument is unused; only the position sets the target.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}

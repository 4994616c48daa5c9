package com.melnelix.z92waiyu.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap to the right of and below each item of a FlowLayoutManager list.
 */
public class FlowLayoutItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public FlowLayoutItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, spacing, spacing);
    }
}

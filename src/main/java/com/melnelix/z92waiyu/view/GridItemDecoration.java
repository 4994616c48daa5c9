package com.melnelix.z92waiyu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing between the cells of a grid. By default only the gaps between columns and between
 * rows get the spacing; the outer edges are switched on one by one with the draw* setters, and
 * drawAll puts the spacing round the whole grid. Every column keeps the same width whichever
 * edges are on. A list that is not a GridLayoutManager counts as one column.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private boolean firstColBefore;
    private boolean lastColAfter;
    private boolean firstRowBefore;
    private boolean lastRowAfter;

    public GridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public GridItemDecoration drawFirstColBefore(boolean draw) {
        firstColBefore = draw;
        return this;
    }

    public GridItemDecoration drawLastColAfter(boolean draw) {
        lastColAfter = draw;
        return this;
    }

    public GridItemDecoration drawFirstRowBefore(boolean draw) {
        firstRowBefore = draw;
        return this;
    }

    public GridItemDecoration drawLastRowAfter(boolean draw) {
        lastRowAfter = draw;
        return this;
    }

    public GridItemDecoration drawAll(boolean draw) {
        firstColBefore = draw;
        lastColAfter = draw;
        firstRowBefore = draw;
        lastRowAfter = draw;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int itemCount = state.getItemCount();
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        int row = position;
        int lastRow = itemCount - 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spanCount);
            lastRow = lookup.getSpanGroupIndex(itemCount - 1, spanCount);
        }
        // Each column gets the same share of the total horizontal spacing. Column c then starts
        // with before + c * (spacing - share). Example: 3 columns, spacing 30, both edges: share
        // 40, lefts 30, 20, 10 and rights 10, 20, 30.
        float before = firstColBefore ? spacing : 0;
        float total = (spanCount - 1) * spacing + before + (lastColAfter ? spacing : 0);
        float share = total / spanCount;
        float left = before + spanIndex * (spacing - share);
        float lastLeft = before + (spanIndex + spanSize - 1) * (spacing - share);
        outRect.left = Math.round(left);
        outRect.right = Math.round(share - lastLeft);
        outRect.top = row == 0 ? (firstRowBefore ? spacing : 0) : spacing;
        outRect.bottom = row == lastRow && lastRowAfter ? spacing : 0;
    }
}

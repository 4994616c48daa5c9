/*
 * Splits spacing evenly among the cells of a grid RecyclerView, but only for items that fill one
 * span; other span sizes get no offsets. The column is the adapter position modulo spanCount, and
 * the parent must use a GridLayoutManager or the cast fails.
 */
package com.melnelix.z92waiyu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecorationForDubIndex extends RecyclerView.ItemDecoration {

    private int spacing;

    private int spanCount;

    private boolean includeEdge;

    public GridSpacingItemDecorationForDubIndex(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position

        //RecyclerView的LayoutManager
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

        int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(position);

        if (spanSize == 1) {
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 30/10,
                // 20/20 and 10/30, so every gap between cells and at both outer edges is 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                int leftTmp = column * spacing / spanCount;
                int rightTmp = spacing - (column + 1) * spacing / spanCount;

                // A zero share is replaced by the full spacing, so with spanCount 3 and spacing
                // 30, column 0 gets left 30 and right 20, and column 2 gets left 20 and right 30.
                outRect.left = leftTmp == 0 ? spacing : leftTmp; // item left
                outRect.right = rightTmp == 0 ? spacing : rightTmp; // item right

                // The top gap is dropped when either of the two preceding items spans two columns.
                if (layoutManager.getSpanSizeLookup().getSpanSize(position - 1) == 2
                    || layoutManager.getSpanSizeLookup().getSpanSize(position - 2) == 2) {
                    outRect.top = 0;
                } else {
                    outRect.top = spacing;
                }
            }
        }
    }
}

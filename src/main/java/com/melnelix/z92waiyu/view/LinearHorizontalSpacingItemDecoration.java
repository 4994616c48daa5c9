/*
 * Sets horizontal gaps in one of three modes chosen by flags: isAll pads top, left and bottom;
 * isLeftRight pads the left; otherwise only the right is padded. Each mode decides for itself
 * whether the last item gets a right gap.
 */
package com.melnelix.z92waiyu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LinearHorizontalSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private boolean includeEdge;

    private boolean isAll = false;
    private boolean isLeftRight;

    public LinearHorizontalSpacingItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public LinearHorizontalSpacingItemDecoration(int spacing, boolean includeEdge, boolean isAll) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isAll = isAll;
    }

    public LinearHorizontalSpacingItemDecoration(int spacing, boolean includeEdge, boolean isAll, boolean isLeftRight) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isAll = isAll;
        this.isLeftRight = isLeftRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // The last index comes from the adapter count, so an empty adapter gives -1, which matches
        // no real position.
        int lastPosition = parent.getAdapter().getItemCount() - 1;

        if (isAll) {
            outRect.top = spacing;
            outRect.left = spacing;
            outRect.bottom = spacing;

            // In isAll mode the right side is set only on the last item, and only with
            // includeEdge, which closes the trailing edge.
            if (includeEdge) {
                if (position == lastPosition) {
                    outRect.right = spacing;
                }
            }
        } else {
            if (isLeftRight) {
                outRect.left = spacing;
                // isLeftRight ignores includeEdge: the last item always gets a right gap.
                if (position == lastPosition) {
                    outRect.right  = spacing;
                }
                
            } else {
                if (includeEdge) {
                    outRect.right = spacing;
                } else {
                    // Without includeEdge the last item gets no right gap, so 3 items with spacing
                    // 10 get right offsets of 10, 10 and 0.
                    if (position != lastPosition) {
                        outRect.right = spacing;
                    }
                }
            }

        }
    }
}

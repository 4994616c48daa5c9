/*
 * Sets vertical gaps in one of four modes checked in a fixed order: isAll, then isMiddle, then
 * isTopBottom, then a bottom-only default. includeEdge matters only in isAll and the default mode,
 * where it decides whether the last item gets a bottom gap.
 */
package com.melnelix.z92waiyu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private boolean includeEdge;

    private boolean isAll = false;
    private boolean isTopBottom;
    private boolean isMiddle;

    public LinearSpacingItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public LinearSpacingItemDecoration(int spacing, boolean includeEdge, boolean isAll) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isAll = isAll;
    }

    public LinearSpacingItemDecoration(int spacing, boolean includeEdge, boolean isAll, boolean isTopBottom) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isAll = isAll;
        this.isTopBottom = isTopBottom;
    }

    public LinearSpacingItemDecoration(int spacing, boolean includeEdge, boolean isAll, boolean isTopBottom, boolean isMiddle) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isAll = isAll;
        this.isTopBottom = isTopBottom;
        this.isMiddle = isMiddle;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // An empty adapter gives -1, which matches no real position.
        int lastPosition = parent.getAdapter().getItemCount() - 1;

        // isAll pads the top, left and right of every item; the bottom is added only on the last
        // item, and only with includeEdge, so the list ends with one spacing.
        if (isAll) {
            outRect.top = spacing;
            outRect.left = spacing;
            outRect.right = spacing;

            if (includeEdge) {
                if (position == lastPosition) {
                    outRect.bottom = spacing;
                }
            }
        } else if(isMiddle) {
            //只有中间间距
            if(position !=  lastPosition){
                outRect.bottom = spacing;
            }
        }else{
            // isTopBottom puts spacing above every item and below the last, so 3 items with
            // spacing 10 get 10 before, between and after them.
            if (isTopBottom) {
                outRect.top = spacing;
                if (position == lastPosition) {
                    outRect.bottom  = spacing;
                }

            } else {
                if (includeEdge) {
                    outRect.bottom = spacing;
                } else {
                    if (position != lastPosition) {
                        outRect.bottom = spacing;
                    }
                }
            }
        }
    }

    /**
     * isAll is checked before isMiddle, so turning this on has no effect while isAll is set.
     */
    public void setMiddle(boolean middle) {
        isMiddle = middle;
    }
}

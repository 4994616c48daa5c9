/*
 * Adds a bottom gap below list items and can leave position 0 without spacing as a header; with
 * includeEdge every other item gets the gap, otherwise all but the last.
 */
package com.melnelix.z92waiyu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LinearWithHeaderSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private boolean includeEdge;

    private boolean hasHeader;

    public LinearWithHeaderSpacingItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public LinearWithHeaderSpacingItemDecoration(int spacing, boolean includeEdge,boolean hasHeader) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.hasHeader = hasHeader;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int lastPosition;
        // With no adapter the item count is unknown, so no offsets are set.
        if (parent.getAdapter() == null) {
            return;
        }
        lastPosition = parent.getAdapter().getItemCount() - 1;// 最后一个位置
        // The header gets no offsets even when includeEdge is set, because this return comes
        // before that check.
        if (hasHeader && position == 0 ){
            return;
        }
         //  一行分割线的高度就得了（离你最近的分割线就可以了）
        if (includeEdge) {
            outRect.bottom = spacing;
        } else {
            // With 4 items, a header, spacing 12 and no includeEdge, items 1 and 2 get a bottom of
            // 12 and item 3 gets none.
            if (position != lastPosition) {
                outRect.bottom = spacing;
            }
        }
    }
}

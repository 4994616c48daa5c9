/*
 * A GridView that, while hasScrollBar is true, measures itself tall enough for every row, so it
 * can sit inside a scrolling parent without scrolling itself.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NotScrollGridView extends GridView {
    public boolean hasScrollBar = true;

    public NotScrollGridView(Context context) {
        super(context, null);
    }

    public NotScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NotScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, whose top two bits
        // hold the mode. With AT_MOST the grid takes its full content height.
        if (hasScrollBar) {
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST
            );
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

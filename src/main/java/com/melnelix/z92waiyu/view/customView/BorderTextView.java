package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TextView framed by a 1dp pill-shaped outline; the outline colour is set apart from the text
 * colour.
 */
public class BorderTextView extends RTextView {

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        shape().setStroke(Math.round(getResources().getDisplayMetrics().density), color);
    }
}

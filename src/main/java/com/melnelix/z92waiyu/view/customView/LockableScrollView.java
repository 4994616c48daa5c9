/*
 * Scroll view that never takes touches away from its children and turns down any gesture that
 * starts on itself.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 在LockableScrollView上按下时，就不再滚动
 */
public class LockableScrollView extends ScrollView {

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false means a child's touch gestures always reach that child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When ACTION_DOWN is refused, the framework sends no further events of that gesture here,
        // so it cannot start a scroll.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            return false;
        else
            return super.onTouchEvent(ev);
    }

}

package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * Banner pager for use inside a vertically scrolling parent: sideways drags stay with the
 * banner, and the parent only gets a drag once it has gone clearly more up or down than sideways.
 */
public class AdvCustomViewPager extends ViewPager {
    private final PointF down = new PointF();

    public AdvCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down.set(ev.getX(), ev.getY());
        }
        float dx = Math.abs(ev.getX() - down.x);
        float dy = Math.abs(ev.getY() - down.y);
        boolean vertical = dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > dx;
        getParent().requestDisallowInterceptTouchEvent(!vertical);
        return super.dispatchTouchEvent(ev);
    }
}

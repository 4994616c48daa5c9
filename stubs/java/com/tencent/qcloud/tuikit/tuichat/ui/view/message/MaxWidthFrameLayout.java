// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A FrameLayout no wider than its max width; 0 lifts the limit. */
public class MaxWidthFrameLayout extends FrameLayout {
    private int maxWidthPx;

    public MaxWidthFrameLayout(Context context) {
        super(context);
    }

    public void setMaxWidthPx(int maxWidthPx) {
        this.maxWidthPx = maxWidthPx;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(limit(widthMeasureSpec, maxWidthPx), heightMeasureSpec);
    }

    static int limit(int widthMeasureSpec, int maxWidthPx) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidthPx <= 0 || (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED && size <= maxWidthPx)) {
            return widthMeasureSpec;
        }
        return View.MeasureSpec.makeMeasureSpec(maxWidthPx, View.MeasureSpec.AT_MOST);
    }
}

package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for FlycoTabLayout's sliding tab strip: tabs titled from the pager adapter's
 * page titles, with an indicator that follows the ViewPager as it scrolls.
 */
public class SlidingTabLayout extends com.flyco.tablayout.SlidingTabLayout {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout), served only for the old support library: only the members this app calls.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds its content. The app's base screens only ask whether a refresh or a load-more is running
 * and finish it. Nothing in the app starts either, and the stand-in has no pull gesture, so both
 * stay false.
 */
public class SmartRefreshLayout extends FrameLayout {

    private boolean refreshing;
    private boolean loading;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loading = false;
    }
}

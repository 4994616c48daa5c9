// Stand-in for ParallaxBack (com.mirageengine.mobile.parallaxback), not served: only the members this app calls.
package com.mirageengine.mobile.parallaxback;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.swipeback.SwipeBackPage;

/**
 * An activity that can be closed by dragging from its left edge, showing the previous page behind
 * it as it slides. Each instance is one SwipeBackPage on the shared page stack.
 */
public class BaseParallaxActivity extends AppCompatActivity {

    private SwipeBackPage swipeBackPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackPage = new SwipeBackPage(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content view is set by now, so the layout can take it over.
        swipeBackPage.finishWithSlide();
    }

    /** Turns this page's swipe-back gesture on or off. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackPage.setGestureEnabled(enable);
    }

    @Override
    protected void onDestroy() {
        swipeBackPage.removeFromStack();
        super.onDestroy();
    }
}

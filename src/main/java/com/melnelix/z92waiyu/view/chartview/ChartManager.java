package com.melnelix.z92waiyu.view.chartview;

import android.animation.ValueAnimator;
import android.content.Context;

import com.melnelix.z92waiyu.view.chartview.draw.ChartDrawer;
import com.melnelix.z92waiyu.view.chartview.draw.data.Chart;

/**
 * Holds the chart state, its drawer and the animation that draws the line in from left to
 * right. Each animation frame is reported to the listener, which redraws.
 */
public class ChartManager {
    private static final long ANIMATION_DURATION = 800;
    private final Chart chart = new Chart();
    private final ChartDrawer drawer;
    private final AnimationListener listener;
    private ValueAnimator animator;

    public ChartManager(Context context, AnimationListener listener) {
        this.listener = listener;
        this.drawer = new ChartDrawer(context, chart);
    }

    public Chart chart() {
        return chart;
    }

    public ChartDrawer drawer() {
        return drawer;
    }

    public void animate() {
        cancelAnimate();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            chart.setAnimProgress((float) animation.getAnimatedValue());
            listener.onAnimationUpdated();
        });
        animator.start();
    }

    /** Stops a running animation where it is. */
    public void cancelAnimate() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public interface AnimationListener {
        void onAnimationUpdated();
    }
}

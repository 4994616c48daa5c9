// Stand-in for ParallaxBack (com.mirageengine.mobile.parallaxback), not served: only the members this app calls.
package com.mirageengine.mobile.parallaxback;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.swipeback.SwipeBackPage;

/**
 * Wraps an activity's window content. A drag that starts at the left edge slides the content to
 * the right, drawing the previous page shifted by a third of the distance behind it; released past
 * a third of the width it finishes the activity, otherwise it slides back.
 */
public class ParallaxBackLayout extends FrameLayout {

    private final Activity activity;
    private final int edgeSize;
    private final int touchSlop;
    private SwipeBackPage page;
    private View contentView;
    private boolean enableGesture = true;
    private boolean dragging;
    private float downX;
    private float downY;

    public ParallaxBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        edgeSize = (int) (24 * activity.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Moves the page's window content into this layout, once.
     */
    public void attachPage(SwipeBackPage swipeBackPage) {
        page = swipeBackPage;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() != null || decor.getChildCount() == 0) {
            return;
        }
        contentView = decor.getChildAt(0);
        decor.removeView(contentView);
        addView(contentView);
        decor.addView(this);
    }

    public View getContentView() {
        return contentView;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void reset() {
        if (contentView != null) {
            contentView.setTranslationX(0);
        }
        invalidate();
    }

    /** A drag starts when the finger went down at the left edge and moves right more than down. */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        dragging = enableGesture && contentView != null && downX < edgeSize && dx > touchSlop
                && dx > Math.abs(ev.getY() - downY);
        return dragging;
    }

    private void rememberDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            return dragging || startDrag(ev);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            rememberDown(ev);
        }
        return false;
    }

    /** Takes the touch from an edge press that no child wanted, then follows the drag. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            rememberDown(ev);
            return enableGesture && downX < edgeSize;
        }
        if (action == MotionEvent.ACTION_MOVE && (dragging || startDrag(ev))) {
            contentView.setTranslationX(Math.max(0, ev.getX() - downX));
            invalidate();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            boolean close = contentView.getTranslationX() > getWidth() / 3f;
            slideTo(close ? getWidth() : 0, close);
        }
        return true;
    }

    private void slideTo(float x, boolean finish) {
        ValueAnimator animator = ValueAnimator.ofFloat(contentView.getTranslationX(), x);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            contentView.setTranslationX((float) a.getAnimatedValue());
            invalidate();
            if (finish && a.getAnimatedFraction() == 1f) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        SwipeBackPage previous = page != null ? page.getPreviousPage() : null;
        float shift = contentView != null ? contentView.getTranslationX() : 0;
        if (shift > 0 && previous != null && previous != page && previous.getParallaxLayout().getContentView() != null) {
            int save = canvas.save();
            canvas.translate((shift - getWidth()) / 3f, 0);
            previous.drawContent(canvas);
            canvas.restoreToCount(save);
        }
        super.dispatchDraw(canvas);
    }
}

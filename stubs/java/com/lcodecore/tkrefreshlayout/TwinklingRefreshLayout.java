// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served: only the members this app calls.
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

/**
 * Holds one scrolling child. Pulling down at the top shows the header and, once pulled past its
 * height and released, reports onRefresh; pulling up at the end shows the footer and reports
 * onLoadMore (also reported by itself when auto load-more is on and the list scrolls to its end).
 * The header or footer stays until finishRefreshing / finishLoadmore.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private final FrameLayout headerHolder;
    private final FrameLayout bottomHolder;
    private final float headHeight;
    private final float maxHeadHeight;
    private final int touchSlop;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private View targetView;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean floatRefresh;
    // The over-scroll settings are kept; the stand-in draws no bounce when a fling hits an end.
    private boolean enableOverScroll = true;
    private boolean overScrollTopShow = true;
    private boolean overScrollRefreshShow = true;
    private float overScrollHeight;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private float downY;
    /** Distance pulled: above 0 the header shows, below 0 the footer. */
    private float pull;
    private ValueAnimator animator;
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = this::loadMoreAtEnd;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view's XML attributes reach only the FrameLayout here, unlike the library, which
        // reads its heights and switches from its tr_ attributes; the header and footer are fixed
        // at 60 dp, and a pull stops at twice that.
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = 60 * density;
        maxHeadHeight = 2 * headHeight;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHolder = new FrameLayout(context);
        bottomHolder = new FrameLayout(context);
        addView(headerHolder, new LayoutParams(LayoutParams.MATCH_PARENT, (int) headHeight, Gravity.TOP));
        addView(bottomHolder, new LayoutParams(LayoutParams.MATCH_PARENT, (int) headHeight, Gravity.BOTTOM));
        setHeaderView(new ProgressLayout(context, null, 0));
        bottomView = new ProgressLayout(context, null, 0);
        bottomHolder.addView(bottomView.getView());
        applyPull(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML child is added after the header and footer; they are drawn over it.
        bringChildToFront(headerHolder);
        bringChildToFront(bottomHolder);
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setHeaderView(IHeaderView header) {
        headerView = header;
        headerHolder.removeAllViews();
        headerHolder.addView(header.getView());
        header.reset();
    }

    /** The view whose scroll position decides whether a pull refreshes or loads more. */
    public void setTargetView(View view) {
        targetView = view;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    /** With float refresh the header slides over the content instead of pushing it down. */
    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    public void setOverScrollTopShow(boolean show) {
        overScrollTopShow = show;
    }

    public void setOverScrollRefreshShow(boolean show) {
        overScrollRefreshShow = show;
    }

    public void setOverScrollHeight(float height) {
        overScrollHeight = height;
    }

    /** Shows the header and reports onRefresh as if the user had pulled. */
    public void startRefresh() {
        post(this::refresh);
    }

    public void finishRefreshing() {
        refreshing = false;
        headerView.onFinish(() -> animateTo(0));
    }

    public void finishLoadmore() {
        loadingMore = false;
        bottomView.onFinish();
        animateTo(0);
    }

    public void onFinishLoadMore() {
        finishLoadmore();
    }

    private void refresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        headerView.startAnim(maxHeadHeight, headHeight);
        animateTo(headHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void loadMore() {
        if (refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        bottomView.startAnim(maxHeadHeight, headHeight);
        animateTo(-headHeight);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private View target() {
        if (targetView != null) {
            return targetView;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerHolder && child != bottomHolder) {
                return child;
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View target = target();
        return target != null && target.canScrollVertically(direction);
    }

    private void loadMoreAtEnd() {
        if (autoLoadMore && enableLoadmore && canScroll(-1) && !canScroll(1)) {
            loadMore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /** Starts a drag once the finger has moved past the touch slop towards an end that can be pulled. */
    private boolean startDrag(float y) {
        if (refreshing || loadingMore) {
            return false;
        }
        float dy = y - downY;
        if ((dy > touchSlop && enableRefresh && !canScroll(-1))
                || (dy < -touchSlop && enableLoadmore && !canScroll(1))) {
            dragging = true;
            downY = y - Math.signum(dy) * touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && (dragging || startDrag(ev.getY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev.getY())) {
                    float distance = (ev.getY() - downY) / 2;
                    float low = enableLoadmore ? -maxHeadHeight : 0;
                    float high = enableRefresh ? maxHeadHeight : 0;
                    applyPull(Math.max(low, Math.min(high, distance)));
                    if (pull > 0) {
                        headerView.onPullingDown(pull / headHeight, maxHeadHeight, headHeight);
                    } else {
                        bottomView.onPullingUp(pull / headHeight, maxHeadHeight, headHeight);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (pull >= headHeight) {
            refresh();
        } else if (pull <= -headHeight) {
            loadMore();
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(pull, to);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            applyPull((float) animation.getAnimatedValue());
            if (!refreshing && !loadingMore) {
                headerView.onPullReleasing(Math.max(0, pull) / headHeight, maxHeadHeight, headHeight);
                bottomView.onPullReleasing(Math.min(0, pull) / headHeight, maxHeadHeight, headHeight);
            }
            if (pull == 0) {
                headerView.reset();
                bottomView.reset();
            }
        });
        animator.start();
    }

    private void applyPull(float distance) {
        pull = distance;
        headerHolder.setTranslationY(distance - headHeight);
        bottomHolder.setTranslationY(headHeight + distance);
        float contentShift = floatRefresh && distance > 0 ? 0 : distance;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerHolder && child != bottomHolder) {
                child.setTranslationY(contentShift);
            }
        }
    }
}

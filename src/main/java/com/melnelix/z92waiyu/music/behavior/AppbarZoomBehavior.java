/*
 * Enlarges a header image when the user drags down at the top of an AppBarLayout, and shrinks it
 * back on release. On each layout, onLayoutChild calls setupViews, which records the bar height,
 * the header image, the content view and the image height. Touch pre-scroll events go to
 * applyZoom, which keeps a running drag total in zoomOffset, scales the image and pushes the
 * content view's top down. When the scroll stops, springBack resets the zoom, animating through
 * updateZoom unless a fast fling cleared allowSpringBack.
 */
package com.melnelix.z92waiyu.music.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.LogUtil;

/**
 * AppbarLayout行为拦截
 */

public class AppbarZoomBehavior extends AppBarLayout.Behavior {
    // 缩放系数
    public float zoomScale;
    /**
     * Header image; while it is null every zoom branch is skipped, so zoomOffset stays 0 and
     * springBack does nothing.
     */
    public ImageView zoomImage;
    // 需要缩放内容的top
    public int targetTop;
    // AppbarLayout初始化高度
    public int baseHeight;
    // 缩放补间动画
    public ValueAnimator zoomAnimator;
    //需要缩放内容
    public View contentView;
    // 记录滑动累积量
    public float zoomOffset;
    /**
     * Set at each nested scroll start and cleared by a fling with velocityY above 100; picks an
     * animated or an instant reset in springBack.
     */
    public boolean allowSpringBack;
    // 图片初始高度
    public int imageHeight;

    public AppbarZoomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 回弹动画更新View状态
     */
    private void updateZoom(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        ViewCompat.setScaleX(zoomImage, scale);
        ViewCompat.setScaleY(zoomImage, scale);
        // Moves the content top from targetTop at fraction 0 to baseHeight at fraction 1, in step
        // with the shrinking scale.
        contentView.setTop((int) (targetTop - (targetTop - baseHeight) * animation.getAnimatedFraction()));
    }

    /**
     * 初始化View信息
     */
    public final void setupViews(AppBarLayout appBarLayout) {
        appBarLayout.setClipChildren(false);
        // Read on every layout pass, so the zoom baseline follows the bar's latest laid-out
        // height.
        baseHeight = appBarLayout.getHeight();
        zoomImage = appBarLayout.findViewById(R.id.top_header);
        //获取需要缩放的区域
        contentView = appBarLayout.findViewById(R.id.rv_song);
        if (zoomImage != null) {
            imageHeight = zoomImage.getHeight();
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        LogUtil.i("onNestedScroll.type:" + type);
        super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, float velocityX, float velocityY) {
        if (velocityY > 100) {
            allowSpringBack = false;
        }
        return super.onNestedPreFling(coordinatorLayout, abl, target, velocityX, velocityY);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        // The zoom is reset before the default stop handling runs.
        springBack(abl);
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        boolean onLayoutChild = super.onLayoutChild(parent, abl, layoutDirection);
        // 初始化
        setupViews(abl);
        return onLayoutChild;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View view, int dx, int dy, int[] ints, int type) {
        LogUtil.i("onNestedPreScroll.dy:" + dy);
        // 如果列表向下滑且图像未收缩完成
        if (zoomImage != null && abl.getBottom() >= baseHeight && dy < 0 && type == ViewCompat.TYPE_TOUCH) {
            applyZoom(abl, dy);
        } else if (zoomImage != null && zoomOffset > 0 && dy > 0
                && type == ViewCompat.TYPE_TOUCH) {
            // An upward drag while zoomed consumes all of dy, so the list does not scroll until
            // the zoom is back at zero.
            ints[1] = dy;
            applyZoom(abl, dy);
        } else {
            // While the spring-back animator runs, the default handling is skipped so the bar does
            // not move during the animation.
            if (zoomAnimator == null || !zoomAnimator.isRunning()) {
                // 默认情况
                super.onNestedPreScroll(coordinatorLayout, abl, view, dx, dy, ints, type);
            }
        }
    }

    /**
     * 应用缩放动画,Y轴进行缩放
     */
    public final void applyZoom(AppBarLayout abl, int dy) {
        //滑动累积量,不大于 500
        zoomOffset = Math.max(0, Math.min(zoomOffset - dy, 500));
        //滑动累积量/500 再加上 1 就是缩放系数，最小为 1
        zoomScale = Math.max(1F, (zoomOffset / 500) + 1);
        // The scale comes from the clamped drag total: from zoomOffset 0, a dy of -100 gives
        // zoomOffset 100 and scale 1.2; the total is capped at 500, which gives scale 2.
        ViewCompat.setScaleX(zoomImage, zoomScale);
        ViewCompat.setScaleY(zoomImage, zoomScale);
        //图像缩放时，根据缩放的比例，适量下移需要缩放内容的top
        targetTop = baseHeight + (int) (imageHeight / 2 * (zoomScale - 1));
        // With imageHeight 400 and scale 1.2, targetTop is baseHeight + 40; imageHeight / 2 is
        // integer division.
        contentView.setTop(targetTop);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        LogUtil.i("onStartNestedScroll.type:" + type);
        allowSpringBack = true;
        // Claims every nested scroll on any axis.
        return true;
    }

    /**
     * 滚动返回原始大小动画
     */
    public final void springBack(AppBarLayout abl) {
        if (zoomOffset > 0) {
            // Cleared first, so a second stop call finds zoomOffset 0 and does nothing.
            zoomOffset = 0;
            if (allowSpringBack) {
                // Animates from the current zoomScale down to 1 over 220 ms, with updateZoom
                // applying each frame.
                zoomAnimator = ValueAnimator.ofFloat(zoomScale, 1).setDuration(220);
                zoomAnimator.addUpdateListener(this::updateZoom);
                zoomAnimator.start();
            } else {
                // Without spring-back, the image scale and the content top are restored at once.
                ViewCompat.setScaleX(zoomImage, 1);
                ViewCompat.setScaleY(zoomImage, 1);
                contentView.setTop(baseHeight);
            }
        }
    }
}

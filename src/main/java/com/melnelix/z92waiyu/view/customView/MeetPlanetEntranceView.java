/*
 * Shows a draggable floating button that plays a Lottie animation loaded from an asset, fades in
 * and out with its visibility, and snaps to a screen edge when released. init inflates the layout,
 * derives pixel sizes from fixed dp values and the display size, and installs a touch listener.
 * That listener drags the animation view and tells a quick tap apart from a drag. startAnim loads
 * the composition asynchronously; once it is loaded, the view is made visible and plays from the
 * start. Window attach resumes the animation and detach releases it, while the owner receives taps
 * through OnListenerCallback.
 */
package com.melnelix.z92waiyu.view.customView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import com.airbnb.lottie.LottieCompositionFactory;

@SuppressLint("ClickableViewAccessibility")
public class MeetPlanetEntranceView extends FrameLayout {
    private LottieAnimationView animation_view;
    private int margin19dp;
    private int viewWidth;
    private int screenWidth;
    private int screenHeight;
    /**
     * Status bar height plus 68 dp. The finger's raw y must stay below this plus viewWidth for
     * vertical dragging to apply.
     */
    private int topHeight;
    private int screenHalfWidth;
    private float moveX;
    private float moveY;
    /**
     * These hold the raw coordinates of the previous touch event, not only of ACTION_DOWN. Each
     * move advances them, so a drag applies per-event deltas.
     */
    private float downX;
    private float downY;
    /**
     * Time of ACTION_DOWN from GlobalUtil.getCurrentTime; on release it is compared with a
     * threshold of 200 to detect a tap.
     */
    private long clickTime = 0;
    private OnListenerCallback listenerCallback;

    public MeetPlanetEntranceView(Context context) {
        this(context, null);
    }

    public MeetPlanetEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetPlanetEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //动画初始化
    private void LoadJsonAnimData() {
        // Drops any animator listeners already on the view before a new composition is set.
        animation_view.removeAllAnimatorListeners();
        LottieCompositionFactory.fromAsset(getContext(), "anim_meet_planet_entrance.json")
                .addListener(lottieComposition -> {
                    // This runs once the asset is parsed. Cancelling first and resetting progress
                    // to 0 makes a reload restart from the first frame, and setVisibility(VISIBLE)
                    // also starts the fade-in.
                    if (lottieComposition != null) {
                        animation_view.cancelAnimation();
                        animation_view.setComposition(lottieComposition);
                        animation_view.setProgress(0f);
                        setVisibility(VISIBLE);
                        animation_view.playAnimation();
                    }
                });
    }

    /**
     * Snaps by animating translationX over 100 ms. A release right of the screen middle returns to
     * translation 0; otherwise the target is margin19dp - (screenWidth - viewWidth - margin19dp).
     * For a 1080 px screen at 3x density (19 dp = 57, 49 dp = 147) that target is 57 - 876 = -819.
     */
    private void adsorbView(View v) {
        if (moveX > screenHalfWidth) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(animation_view, "translationX",
                    v.getTranslationX(), 0);
            animator.setDuration(100);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(animation_view, "translationX",
                    v.getTranslationX(), margin19dp - (screenWidth - viewWidth - margin19dp));
            animator.setDuration(100);
            animator.start();
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_meet_planet_entrance_view, this);
        animation_view = findViewById(R.id.animation_view);

        margin19dp = DensityUtil.dip2px(context, 19);
        // The view's width, 49 dp, also sets the margins of the vertical drag band at the top and
        // the bottom.
        viewWidth = DensityUtil.dip2px(context, 49);
        screenWidth = DensityUtil.getDisplayWidth(context);
        screenHeight = DensityUtil.getDisplayHeight(context);
        screenHalfWidth = screenWidth / 2;
        topHeight = DensityUtil.getStatusBarHeight(context) + DensityUtil.dip2px(context, 68);

        animation_view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();

                clickTime = GlobalUtil.getCurrentTime();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moveX = event.getRawX();
                moveY = event.getRawY();

                float x = v.getX();
                float y = v.getY();

                // Near the top (above topHeight + viewWidth) or the bottom (within viewWidth of
                // screenHeight), only horizontal movement is applied. downY keeps its last in-band
                // value, so on re-entering the band the whole vertical distance since then is
                // applied at once.
                if (moveY < topHeight + viewWidth || moveY > screenHeight - viewWidth) {
                    animation_view.setX(x + (moveX - downX));
                } else {
                    animation_view.setX(x + (moveX - downX));
                    animation_view.setY(y + (moveY - downY));
                    downY = moveY;
                }
                downX = moveX;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                moveX = event.getRawX();
                moveY = event.getRawY();

                //点击事件
                if (downX == moveX && downY == moveY && GlobalUtil.getCurrentTime() - clickTime < 200) {
                    if (listenerCallback != null) {
                        listenerCallback.onClick();
                        return true;
                    }
                }
                // Reached on drags, on slow taps, and on quick taps when no callback is set.
                adsorbView(v);
            }
            // Every event is consumed, so touches on the animation view never reach views beneath
            // it.
            return true;
        });
    }

    @Override
    public void onAttachedToWindow() {
        // Detaching cancelled the animation, so attaching again resumes it.
        super.onAttachedToWindow();
        resumeAnim();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void pauseAnim() {
        if (animation_view != null && animation_view.isAnimating()) {
            animation_view.pauseAnimation();
        }
    }

    /**
     * Called on detach: cancels playback and takes the animation view out of this layout, while
     * the field still holds the view.
     */
    public void release() {
        if (animation_view != null) {
            animation_view.cancelAnimation();
        }
        removeView(animation_view);
        animation_view.clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE and GONE are handled. VISIBLE resumes playback and fades alpha from 0 to 1
        // over 300 ms; GONE pauses and fades from 1 to 0. INVISIBLE only changes visibility.
        if (visibility == View.VISIBLE) {
            resumeAnim();
            ObjectAnimator animator = ObjectAnimator.ofFloat(animation_view, "alpha", 0, 1);
            animator.setDuration(300);
            animator.start();
        } else if (visibility == View.GONE) {
            pauseAnim();
            ObjectAnimator animator = ObjectAnimator.ofFloat(animation_view, "alpha", 1, 0);
            animator.setDuration(300);
            animator.start();
        }
    }

    public void resumeAnim() {
        animation_view.resumeAnimation();
    }

    public void setListenerCallback(OnListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    /**
     * Playback starts only through this call, and the view becomes visible only once the
     * composition arrives.
     */
    public void startAnim() {
        LoadJsonAnimData();
    }

    public interface OnListenerCallback {
        void onClick();
    }
}

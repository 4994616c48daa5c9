/*
 * A floating round image control that rotates while visible, can be dragged, snaps sideways on
 * release, and removes itself when dropped on a delete target. One touch listener on fl_touch_view
 * holds the gesture state: down records the position and time, move drags the control and reveals
 * the delete target after 200 ms, and up decides between a tap, a drop on the target and a
 * sideways snap. The owner is told what happens through OnListenerCallback. setVisibility pauses
 * or resumes the rotation animator, release (also run on detach) stops it and removes the inner
 * view, and showOrHide slides the control partly out of view and back.
 */
package com.melnelix.z92waiyu.view.customView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.ObjectAnimatorUtils;

@SuppressLint("ClickableViewAccessibility")
public class TouchCircularImageView extends FrameLayout {

    private float downX, downY, moveX, moveY;// 落点坐标，触摸移动后的坐标xy
    /**
     * Status bar height plus 44 dp; while the finger is above this plus viewWidth, dragging moves
     * the control only horizontally.
     */
    private int topHeight;
    private long clickTime = 0;// 落点时间
    private CircleImageView iv_music_photo;
    private FrameLayout fl_touch_view;
    private OnListenerCallback listenerCallback;
    /**
     * Side state for showOrHide, which starts in the shown state.
     */
    private boolean isShow = true;
    /**
     * Pixel sizes: the screen, the 49 dp control width, half the screen width (the threshold for
     * snapping) and a 19 dp edge margin.
     */
    private int screenWidth, screenHeight, viewWidth, screenHalfWidth, margin19dp;
    private TextView tv_del;
    /**
     * True while the delete target is shown; set once per drag on move and cleared on up.
     */
    private boolean isShowDelView;
    private Animator animator;

    public TouchCircularImageView(Context context) {
        this(context, null);
    }

    public TouchCircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_music_control_view, this);
        iv_music_photo = findViewById(R.id.iv_music_photo);
        fl_touch_view = findViewById(R.id.fl_touch_view);
        tv_del = findViewById(R.id.tv_del);

        margin19dp = DensityUtil.dip2px(context, 19.0F);
        viewWidth = DensityUtil.dip2px(context, 49.0F);
        screenWidth = DensityUtil.getDisplayWidth(context);
        screenHeight = DensityUtil.getDisplayHeight(context);
        screenHalfWidth = screenWidth / 2;

        topHeight = DensityUtil.getStatusBarHeight(context) + DensityUtil.dip2px(context, 44.0F);

        animator = AnimatorInflater.loadAnimator(context, R.animator.anim_music_control);
        animator.setTarget(fl_touch_view);
        animator.setInterpolator(new LinearInterpolator());
        // Rotation starts here only if the view is visible when built; otherwise a later
        // setVisibility(VISIBLE) starts it through resumeAnim.
        if (this.getVisibility() == VISIBLE) {
            startRotateAnim();
        }
        // The listener always returns true, so this view consumes every event of the gesture.
        fl_touch_view.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                clickTime = GlobalUtil.getCurrentTime();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moveX = event.getRawX();
                moveY = event.getRawY();
                float x = view.getX();
                float y = view.getY();

                // Outside the vertical band only the x offset is applied and downY is kept, so
                // when the finger re-enters the band, the y jump is measured from the last
                // accepted point.
                if (moveY < topHeight + viewWidth || moveY > screenHeight - 20) {//超出区域
                    fl_touch_view.setX(x + (moveX - downX));// 设置水平方向的偏移
                    downX = moveX;
                    return true;
                }

                fl_touch_view.setX(x + (moveX - downX));// 设置水平方向的偏移
                fl_touch_view.setY(y + (moveY - downY));// 设置竖直方向的偏移

                // Each move applies only the delta since the previous event, because the reference
                // point follows the finger.
                downX = moveX;
                downY = moveY;

                // A drag whose first move after the 200 ms mark comes in reveals the delete target
                // once; the flag stops it from animating again on later moves.
                if (!isShowDelView && GlobalUtil.getCurrentTime() - clickTime > 200) {
                    if (listenerCallback != null) {
                        listenerCallback.showDelView();
                    }
                    enterAnimator();
                    isShowDelView = true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                moveX = event.getRawX();
                moveY = event.getRawY();

                // Captured before the branch below clears isShowDelView, so the drop check further
                // down still knows whether the target was showing.
                boolean delShown = isShowDelView;
                // A tap needs the up point to equal the last recorded point exactly and to end
                // within 200 ms. With a callback set it returns here, so the snap below is
                // skipped.
                if (downX == moveX && downY == moveY && GlobalUtil.getCurrentTime() - clickTime < 200) {//单击
                    adsorbView(view);
                    if (listenerCallback != null) {
                        listenerCallback.onClick();
                        return true;
                    }
                } else if (delShown) {
                    if (listenerCallback != null) {
                        listenerCallback.hideDelView();
                    }
                    exitAnimator();
                    isShowDelView = false;
                }

                int delViewY = (int) tv_del.getY();
                // With the delete target shown, lifting more than 10px below its top cancels and
                // removes the control.
                if (delShown && moveY > delViewY + 10) {
                    if (listenerCallback != null) {
                        listenerCallback.cancel();
                    }
                    // The rotation is cancelled and fl_touch_view is removed from this layout
                    // before the whole view is hidden.
                    release();
                    this.setVisibility(GONE);
                } else {
                    adsorbView(view);
                }
            }
            return true;
        });
    }

    /**
     * Chooses a side from the last finger x. setX during the drag changed translationX, so the 100
     * ms animation starts from that offset. For example, with a 1080 px screen, viewWidth 147 and
     * margin 57, a release in the left half animates to 57 - (1080 - 147 - 57) = -819, and a
     * release in the right half animates to 0.
     */
    private void adsorbView(View view) {
        if (moveX > screenHalfWidth) {
            ObjectAnimator.ofFloat(fl_touch_view, "translationX", view.getTranslationX(), 0)
                    .setDuration(100)
                    .start();
        } else {
            ObjectAnimator.ofFloat(fl_touch_view, "translationX", view.getTranslationX(), margin19dp - (screenWidth - viewWidth - margin19dp))
                    .setDuration(100)
                    .start();
        }
    }

    private void startRotateAnim() {
        if (animator != null) {
            animator.start();
        }
    }

    public void pauseRotateAnim() {
        // Pauses only a running animator; otherwise does nothing.
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void resumeAnim() {
        // An animator that has never started is started from the beginning; a started one is
        // resumed only if it reports running.
        if (!animator.isStarted()) {
            startRotateAnim();
        } else {
            if (animator != null && animator.isRunning()) {
                animator.resume();
            }
        }
    }

    public void displayImage(String s) {
        GlobalUtil.imageLoadNoDefault(iv_music_photo, s);
    }

    /**
     * Also called from onDetachedFromWindow, so it stops the rotation whenever the view leaves the
     * window.
     */
    public void release() {
        if (animator != null) {
            animator.cancel();
        }
        removeView(fl_touch_view);
        fl_touch_view.clearAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE resumes the rotation and fades in over 300 ms, GONE pauses it and fades out, and
        // INVISIBLE does neither.
        if (visibility == View.VISIBLE) {
            resumeAnim();
            ObjectAnimator.ofFloat(fl_touch_view, "alpha", 0, 1)
                    .setDuration(300)
                    .start();
        } else if (visibility == GONE) {
            pauseRotateAnim();
            ObjectAnimator.ofFloat(fl_touch_view, "alpha", 1, 0)
                    .setDuration(300)
                    .start();
        }
    }

    public void showOrHide(boolean isShow) {
        // A request that matches the current state is ignored. Past this check isShow differs from
        // this.isShow, so the first branch below runs exactly when hiding and the second exactly
        // when showing.
        if (isShow == this.isShow) {
            return;
        }

        float translationX = fl_touch_view.getTranslationX();

        if (!isShow || this.isShow) {
            // An offset larger than half the screen means the control sits on the left. With
            // viewWidth 147 and 11 dp = 33 px, hiding moves it from -819 to -999, or from the
            // right position to an offset of 180. Showing returns it to -819 or 0 over 600 ms.
            if (Math.abs(translationX) > screenHalfWidth) {
                float start = translationX;
                float end = translationX - viewWidth - DensityUtil.dip2px(fl_touch_view.getContext(), 11.0F);
                ObjectAnimatorUtils.translationXAnim(fl_touch_view, 600, start, end);
            } else {
                float start = translationX;
                float end = viewWidth + DensityUtil.dip2px(fl_touch_view.getContext(), 11.0F);
                ObjectAnimatorUtils.translationXAnim(fl_touch_view, 600, start, end);
            }
        } else {
            if (Math.abs(translationX) > screenHalfWidth) {
                float start = translationX;
                float end = margin19dp - (screenWidth - viewWidth - margin19dp);
                ObjectAnimatorUtils.translationXAnim(fl_touch_view, 600, start, end);
            } else {
                float start = translationX;
                float end = 0;
                ObjectAnimatorUtils.translationXAnim(fl_touch_view, 600, start, end);
            }
        }
        this.isShow = isShow;
    }

    /**
     * Slides the delete target up by its own height while fading it in over 300 ms, making it
     * visible as the animation starts.
     */
    private void enterAnimator() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tv_del, "alpha", 0f, 1f);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(tv_del, "translationY", tv_del.getHeight(), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(alphaAnim, translationYAnim);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tv_del.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    private void exitAnimator() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tv_del, "alpha", 1f, 0f);
        // The reverse of enterAnimator; the target is set to GONE only when the animation ends.
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(tv_del, "translationY", 0, tv_del.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(alphaAnim, translationYAnim);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tv_del.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tv_del.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * onClick follows a tap; showDelView and hideDelView are called together with the
     * delete-target animations; cancel is called just before the control releases and hides itself
     * after a drop on the target.
     */
    public interface OnListenerCallback {
        void onClick();

        void showDelView();

        void hideDelView();

        void cancel();
    }

    public void setListenerCallback(OnListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }
}

/*
 * Helpers for view animation: a paired card-flip transition for fragment transactions, plus scale
 * and property animators that start at once on a view. setUpRotate3dAnimation registers the two
 * anim resource ids, and onCreateAnimation later recognises those ids and builds Rotate3dAnimation
 * instances in code in their place.
 */
package com.melnelix.z92waiyu.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.FragmentTransaction;

import com.melnelix.z92waiyu.R;

import app.net.Rotate3dAnimation;

public class ObjectAnimatorUtils {

    public static void setUpRotate3dAnimation(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.card_anim_in, R.anim.card_anim_out);
    }

    /**
     * Chooses the animation by nextAnim only. The exit runs 300 ms, and the entry waits a 300 ms
     * offset and then runs 600 ms, so the new card starts as the old one finishes. Any other id
     * returns null.
     */
    public static Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        switch (nextAnim) {
            case R.anim.card_anim_in:
                animation = new Rotate3dAnimation(270, 360, false);
                animation.setDuration(600);
                animation.setStartOffset(300);
                animation.setFillAfter(false);
                animation.setInterpolator(new DecelerateInterpolator());
                break;
            case R.anim.card_anim_out:
                animation = new Rotate3dAnimation(0, 90, true);
                animation.setDuration(300);
                animation.setFillAfter(false);
                animation.setInterpolator(new AccelerateInterpolator());
                break;
        }
        return animation;
    }

    /**
     * Animates scaleX and scaleY together through the same values, on one duration and
     * interpolator. For example, 1f, 1.2f, 1f pulses the view. The listener receives the set's
     * events rather than each animator's.
     */
    public static void scaleAnim(View view, int duration, Animator.AnimatorListener animatorListener, float... values) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", values);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", values);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(animatorListener);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }

    public static void translationAnim(View view, String propertyName, int duration, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, values)
                .setDuration(duration);
        animator.start();
    }

    /**
     * Uses a default duration of 100 ms.
     */
    public static void translationXAnim(View view, float... values) {
        translationXAnim(view, 100, values);
    }
    public static void translationXAnim(View view, int duration, float... values) {
        translationAnim(view, "translationX", duration, values);
    }

    public static void translationAnim(View view, String propertyName, int duration, Animator.AnimatorListener animatorListener, float... values) {
        ObjectAnimator  animator = ObjectAnimator.ofFloat(view, propertyName, values).setDuration(duration);
        animator.addListener(animatorListener);
        animator.start();
    }
}

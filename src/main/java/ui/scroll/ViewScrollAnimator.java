/*
 * Turns a ValueAnimator's integer values into horizontal scroll steps on one view, but only when
 * the view has room in the requested direction.
 */
package ui.scroll;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;

import animator.ScrollAnimatorBase;
import util.ScrollUtils;

/** 在View上对滚动动画 **/
public class ViewScrollAnimator extends ScrollAnimatorBase {

    public ViewScrollAnimator(@NonNull View view) {
        super(view);
    }

    //-----------------------------------------------------------------------
    //ValueAnimator.AnimatorUpdateListener

    @Override
    public ValueAnimator.AnimatorUpdateListener getAnimatorListener(int scrollY) {
        // A listener is returned only when scrolling is possible: a negative scrollY needs forward
        // room and a positive one needs backward room. Zero or a null view gives null. lastValue
        // becomes the baseline for the first step.
        if( view != null && scrollY != 0
                && ((scrollY < 0 && ScrollTouchHelper.canScrollForward(view))
                        || (scrollY > 0 && ScrollTouchHelper.canScrollBackward(view)) ) ) {
            lastValue = scrollY;
            return this;
        }
        return null;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animator) {
        int curValue = (Integer)animator.getAnimatedValue();
        try {
            if( view instanceof AbsListView ) {
                // Each frame scrolls by the change since the last one: with lastValue 100 and a
                // frame value of 80, the view moves by -20.
                ScrollUtils.scrollListBy((AbsListView)view, curValue - lastValue);
            } else {
                view.scrollBy(curValue - lastValue, 0);
            }
        } catch(Throwable e) {
        }
        lastValue = curValue;
    }

    //-----------------------------------------------------------------------
}

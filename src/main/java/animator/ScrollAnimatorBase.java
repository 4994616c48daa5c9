package animator;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Scrolls view as a ValueAnimator runs: getAnimatorListener(scrollY) returns the listener for a
 * scroll of scrollY, or null when the view cannot scroll that way; lastValue is the value applied
 * last.
 */
public abstract class ScrollAnimatorBase implements ValueAnimator.AnimatorUpdateListener {

    protected View view;

    protected int lastValue;

    public ScrollAnimatorBase(View view) {
        this.view = view;
    }

    public abstract ValueAnimator.AnimatorUpdateListener getAnimatorListener(int scrollY);
}

/*
 * Detects a tap from raw touch events: the down position is stored, and on release the movement
 * and press time are checked, and taps that land on a clickable link span are dropped before the
 * callback runs.
 */
package listener;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Reports a tap (press and release without moving, not on a link of a TextView) to the callback;
 * the touch still goes on to the view.
 */
public class TouchClickListener implements View.OnTouchListener {

    public interface Callback {
        void onClick();
    }

    private final Callback callback;
    private float downX;
    private float downY;

    public TouchClickListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            // A tap needs both axes to move less than the touch slop and the press to end before
            // the long-press timeout. With a slop of 24 px, a press down at (100,100) and up at
            // (110,130) moves 30 px vertically, so it is not a tap.
            boolean tap = Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
                    && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout();
            if (tap && !onLink(v, event) && callback != null) {
                callback.onClick();
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click, scroll or link
        // handling still runs.
        return false;
    }

    private static boolean onLink(View v, MotionEvent event) {
        if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spanned)) return false;
        TextView textView = (TextView) v;
        int offset = textView.getOffsetForPosition(event.getX(), event.getY());
        return ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
    }
}

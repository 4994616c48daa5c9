/*
 * Splits the view's height into one equal cell per entry of LETTERS, and drawing and touch
 * handling use the same cell arithmetic, so a touch lands on the letter drawn under it. The
 * highlighted cell's index lives in choose: onTouchEvent sets or clears it and calls invalidate,
 * and onDraw reads it to colour that letter. The overlay and listener are optional, may be set at
 * any time, and each is checked for null before use.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A-Z index bar (plus "#") down the side of a sorted list. Touching or sliding over it reports
 * each letter reached once, highlights it and shows it in the overlay TextView given with
 * setTextView, which hides again when the finger lifts.
 */
public class SideBar extends View {
    /**
     * The array order is the top-to-bottom cell order; adding an entry makes every cell shorter.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is highlighted, so the first letter touched always differs from it and is
     * always reported.
     */
    private int choose = -1;
    private TextView overlay;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp is turned into pixels with scaledDensity, so the letters follow the user's font
        // size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this offset moves the baseline down until the glyphs' middle sits
        // on the cell's middle.
        float centerOffset = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#0984F8") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            // For a 540 px tall view each cell is 20 px, so letter 5 is centred at y = 110 before
            // the baseline offset.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight / 2 + centerOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: y = 105 in a 540 px view gives 105 / 540 * 27 = 5.25, truncated to 5, which is
        // "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        int action = event.getActionMasked();
        // Lifting or cancelling resets choose, so touching the same letter again reports it again.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (overlay != null) {
                overlay.setVisibility(INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Sliding within one letter reports it only once; sliding past either end reports nothing.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (overlay != null) {
                overlay.setText(LETTERS[index]);
                overlay.setVisibility(VISIBLE);
            }
            invalidate();
        }
        // Returning true also for ACTION_DOWN keeps the following move events coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}

package com.melnelix.z92waiyu.view.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker for a list of strings. Five rows show at a time; the middle one is the selection,
 * drawn largest and darkest, and rows fade and shrink towards the edges. Dragging turns the
 * wheel; on release it settles on the nearest row (animated if allowed) and the select listeners
 * get that row. With looping on, the wheel runs on from the last row to the first and back.
 * setSelected and setDataList change the selection without calling the listeners.
 */
public class PickerView extends View {
    private static final int VISIBLE_ROWS = 5;
    private static final long SETTLE_DURATION = 150;
    private final List<String> dataList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedIndex;
    /** How far the wheel is dragged off the selected row, in px; positive means downwards. */
    private float offset;
    private float lastY;
    private boolean canScroll = true;
    private boolean canScrollLoop = true;
    private boolean canShowAnim = true;
    private ValueAnimator settleAnimator;
    private OnSelectListener onSelectListener;
    private OnSelectListener2 onSelectListener2;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Copies the list and selects its first row. */
    public void setDataList(List<String> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        selectedIndex = 0;
        offset = 0;
        invalidate();
    }

    /** Out-of-range positions wrap round when looping and stop at the ends otherwise. */
    public void setSelected(int index) {
        selectedIndex = normalize(index);
        offset = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected row, or null while there is no data. */
    public String getSelectedText() {
        return dataList.isEmpty() ? null : dataList.get(selectedIndex);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCanScrollLoop(boolean canScrollLoop) {
        this.canScrollLoop = canScrollLoop;
        invalidate();
    }

    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setOnSelectListener2(OnSelectListener2 listener) {
        this.onSelectListener2 = listener;
    }

    /** Stops a running settle animation; the selection stays readable. */
    public void onDestroy() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    /**
     * A list too short to fill the wheel twice over does not loop, so no row shows twice at once.
     */
    private boolean looping() {
        return canScrollLoop && dataList.size() > VISIBLE_ROWS + 2;
    }

    private int normalize(int index) {
        int size = dataList.size();
        if (size == 0) {
            return 0;
        }
        if (looping()) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(index, size - 1));
    }

    private float rowHeight() {
        return (float) getHeight() / VISIBLE_ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed height the wheel is five 40dp rows tall.
        int wanted = Math.round(VISIBLE_ROWS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataList.isEmpty()) {
            return;
        }
        float rowHeight = rowHeight();
        float centerY = getHeight() / 2f;
        float maxTextSize = rowHeight * 0.5f;
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = selectedIndex + i;
            if (looping()) {
                index = normalize(index);
            } else if (index < 0 || index >= dataList.size()) {
                continue;
            }
            float y = centerY + i * rowHeight + offset;
            // 1 on the middle row, falling to 0 at the view's top and bottom edges.
            float nearness = Math.max(0f, 1f - Math.abs(y - centerY) / centerY);
            paint.setTextSize(maxTextSize * (0.7f + 0.3f * nearness));
            paint.setColor(nearness > 0.8f ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            paint.setAlpha(Math.round(80 + 175 * nearness));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText(dataList.get(index), getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || dataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDestroy();
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                drag(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the wheel by dy; each half row passed changes the selected row by one. */
    private void drag(float dy) {
        float rowHeight = rowHeight();
        offset += dy;
        while (offset > rowHeight / 2 && (looping() || selectedIndex > 0)) {
            selectedIndex = normalize(selectedIndex - 1);
            offset -= rowHeight;
        }
        while (offset < -rowHeight / 2 && (looping() || selectedIndex < dataList.size() - 1)) {
            selectedIndex = normalize(selectedIndex + 1);
            offset += rowHeight;
        }
        if (!looping()) {
            // The first row cannot be pulled down, nor the last row pushed up.
            if (selectedIndex == 0) {
                offset = Math.min(offset, 0);
            }
            if (selectedIndex == dataList.size() - 1) {
                offset = Math.max(offset, 0);
            }
        }
        invalidate();
    }

    private void settle() {
        if (!canShowAnim || offset == 0) {
            offset = 0;
            invalidate();
            notifySelected();
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(offset, 0);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            invalidate();
            if (animation.getAnimatedFraction() >= 1f) {
                notifySelected();
            }
        });
        settleAnimator.start();
    }

    private void notifySelected() {
        String text = getSelectedText();
        if (onSelectListener != null) {
            onSelectListener.onSelect(this, text);
        }
        if (onSelectListener2 != null) {
            onSelectListener2.onSelect(this, text, selectedIndex);
        }
    }

    public interface OnSelectListener {
        void onSelect(View view, String selected);
    }

    public interface OnSelectListener2 {
        void onSelect(View view, String selected, int position);
    }
}

// Stand-in for Android-PickerView (com.contrarywind), not served: only the members this app calls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.Locale;

/**
 * A vertical wheel of the adapter's items with the selected one in the middle between two divider
 * lines. It turns by drag and fling, settles on the nearest item and then reports that item's index.
 */
public class WheelView extends View {

    /**
     * The library's enum also offers WRAP; this stub has FILL alone.
     */
    public enum DividerType {
        FILL
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private boolean centerLabel = true;
    private boolean alphaGradient;
    private int dividerColor = 0xFFD5D5D5;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int gravity = Gravity.CENTER;
    private int visibleCount = 7;
    private float lineSpacingMultiplier = 1.6f;
    private float textSize;
    private int textXOffset;
    private String label;
    /** Index of the item in the middle, with the fraction of a turn in between. */
    private float position;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
    }

    public void setAdapter(WheelAdapter<?> wheelAdapter) {
        adapter = wheelAdapter;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        position = index;
        invalidate();
    }

    public int getCurrentItem() {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(position);
        return cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** FILL, the one type, draws the dividers across the whole width. */
    public void setDividerType(DividerType dividerType) {
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /** The options picker lays labels out as the time picker does here, so the flag changes nothing. */
    public void setIsOptions(boolean options) {
    }

    public void setItemsVisibleCount(int count) {
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = Math.max(1f, Math.min(4f, multiplier));
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextSize(float size) {
        if (size > 0) {
            textSize = size * getResources().getDisplayMetrics().density;
            requestLayout();
        }
    }

    public void setAlphaGradient(boolean gradient) {
        alphaGradient = gradient;
        invalidate();
    }

    /** true: the label shows beside the middle item only; false: beside every item. */
    public void isCenterLabel(boolean isCenterLabel) {
        centerLabel = isCenterLabel;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setTextXOffset(int offset) {
        textXOffset = offset;
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (metrics.descent - metrics.ascent) * lineSpacingMultiplier;
    }

    private String textAt(int index) {
        Object item = adapter.getItem(index);
        if (item == null) {
            return "";
        }
        return item instanceof Integer ? String.format(Locale.US, "%02d", item) : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < itemCount(); i++) {
            widest = Math.max(widest, paint.measureText(textAt(i) + (label == null ? "" : label)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * visibleCount);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int first = (int) Math.floor(position) - visibleCount / 2 - 1;
        for (int i = first; i <= first + visibleCount + 2 && count > 0; i++) {
            if (!cyclic && (i < 0 || i >= count)) {
                continue;
            }
            float y = centerY + (i - position) * itemHeight;
            float distance = Math.abs(y - centerY);
            boolean middle = distance < itemHeight / 2;
            String text = textAt(Math.floorMod(i, count));
            if (label != null && (middle || !centerLabel)) {
                text += label;
            }
            paint.setColor(middle ? textColorCenter : textColorOut);
            if (alphaGradient) {
                paint.setAlpha((int) (255 * Math.max(0f, 1 - distance / centerY)));
            }
            float textWidth = paint.measureText(text);
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            float x = horizontal == Gravity.LEFT ? getPaddingLeft()
                    : horizontal == Gravity.RIGHT ? getWidth() - getPaddingRight() - textWidth
                    : (getWidth() - textWidth) / 2;
            canvas.drawText(text, x + textXOffset, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                position += (lastY - event.getY()) / itemHeight;
                if (!cyclic) {
                    position = Math.max(0, Math.min(itemCount() - 1, position));
                }
                lastY = event.getY();
                invalidate();
                break;
            // A tap without a drag only settles on the item already in the middle in this stub,
            // whereas the library turns the wheel to the item that was tapped.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((itemCount() - 1) * itemHeight);
                    scroller.fling(0, (int) (position * itemHeight), 0, (int) -velocity, 0, 0, min, max);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY() / itemHeight();
            if (scroller.isFinished()) {
                settle();
            }
            postInvalidateOnAnimation();
        }
    }

    /** Turns to the nearest whole item, then reports it. */
    private void settle() {
        float itemHeight = itemHeight();
        int target = Math.round(position);
        if (Math.abs(target - position) * itemHeight >= 1) {
            int start = (int) (position * itemHeight);
            scroller.startScroll(0, start, 0, (int) (target * itemHeight) - start, 200);
            postInvalidateOnAnimation();
            return;
        }
        position = target;
        invalidate();
        // The listener is called at once here, in the same frame as the wheel comes to rest; the
        // library posts this call with a short delay instead.
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }
}

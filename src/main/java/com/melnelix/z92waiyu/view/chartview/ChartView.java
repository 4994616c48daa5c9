/*
 * A custom Android view that shows a chart built from a list of InputData values and reports taps
 * on chart items. setData works out the axis maximum and five axis labels and stores them in the
 * Chart owned by ChartManager. It then queues the computation of item positions and starts the
 * animation. Each animation update invalidates the view, and onDraw hands the canvas to
 * ChartManager's drawer. A tap that goes down and up at the same point is matched by x position to
 * a DrawData item, which becomes the highlighted index and is passed to the listener.
 */
package com.melnelix.z92waiyu.view.chartview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.view.chartview.draw.data.Chart;
import com.melnelix.z92waiyu.view.chartview.draw.data.DrawData;
import com.melnelix.z92waiyu.view.chartview.draw.data.InputData;
import com.melnelix.z92waiyu.view.chartview.utils.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View implements ChartManager.AnimationListener {
    private ChartManager chartManager;
    private OnItemClickListener clickListener;
    /**
     * Position recorded on ACTION_DOWN and compared with the ACTION_UP position to tell a tap from
     * a drag.
     */
    private float touchX, touchY;


    // Looks for the item whose x position lies within half an item width of the touch,
    // checking the middle item first and then narrowing the range to one side of it.
    private void findClickItemPosition(float eventX, float eventY) {
        List<DrawData> drawData = chartManager.chart().getDrawData();
        if (drawData == null || drawData.isEmpty()) return;
        // With 10 items MID_INDEX is 4. With a single item it is -1, so the method returns and a
        // lone item never registers a tap.
        final int MID_INDEX = drawData.size() / 2 - 1;
        if (MID_INDEX < 0) return;
        DrawData tempMidData = drawData.get(MID_INDEX);
        // Half the middle item's width is used as the hit tolerance for every item, so items are
        // expected to be of similar width.
        int gap = (tempMidData.getStopX() - tempMidData.getStartX()) / 2;
        if (eventX >= tempMidData.getStartX() - gap && eventX <= tempMidData.getStartX() + gap) {
            setClickPosition(MID_INDEX);
            return;
        }
        int startStopIndex;
        if (eventX < tempMidData.getStartX()) {
            // Picks a probe index about halfway into the left part, for example 4 / 2 - 1 = 1 when
            // there are 10 items.
            startStopIndex = MID_INDEX / 2 - 1;
        } else {
            // Picks a probe index about halfway into the right part, for example 4 + (9 - 4) / 2 -
            // 1 = 5 when there are 10 items.
            startStopIndex = MID_INDEX + (drawData.size() - 1 - MID_INDEX) / 2 - 1;
        }
        // Clamps the probe for small lists. With 2 items MID_INDEX is 0 and the left probe would
        // be -1.
        if (startStopIndex < 0) startStopIndex = 0;
        DrawData startStopData = drawData.get(startStopIndex);
        if (eventX >= startStopData.getStartX() - gap && eventX <= startStopData.getStartX() + gap) {
            setClickPosition(startStopIndex);
            return;
        } else {
            int startIndex, stopIndex;
            // The probe lies on one side of the middle item, and the touch position relative to
            // the probe decides which sub-range gets a linear scan.
            if (startStopIndex < MID_INDEX) {
                if (eventX < startStopData.getStartX()) {
                    startIndex = 0;
                    stopIndex = startStopIndex;
                } else {
                    startIndex = startStopIndex;
                    stopIndex = MID_INDEX;
                }
            } else {
                if (eventX < startStopData.getStartX()) {
                    startIndex = MID_INDEX;
                    stopIndex = startStopIndex;
                } else {
                    startIndex = startStopIndex;
                    stopIndex = drawData.size() - 1;
                }
            }
            if (startIndex < 0 || stopIndex < 0) return;
            for (int i = startIndex; i <= stopIndex; i++) {
                DrawData itemData = drawData.get(i);
                if (eventX >= itemData.getStartX() - gap && eventX <= itemData.getStartX() + gap) {
                    setClickPosition(i);
                    return;
                }
            }
        }
    }

    private int findPosition(List<DrawData> drawData, float eventX, float eventY, int index, int lastIndex) {
        DrawData draw = drawData.get(index);
        if (index - 1 >= 0 && drawData.size() > index + 1) {
            if (eventX == draw.getStartX()) {
                return index;
            }
            if (eventX < draw.getStartX()) {
                if (eventX >= drawData.get(index - 1).getStartX()) {
                    if (Math.abs(eventX - drawData.get(index - 1).getStartX()) < Math.abs(eventX - draw.getStartX())) {
                        return index - 1;
                    }
                    return index;
                }
                if (index == 1) {
                    return index;
                }
                int newIndex;
                if (index == 2) {
                    newIndex = 1;
                } else newIndex = index % 2 != 0 ? (index / 2 + 1) : index / 2;
                findPosition(drawData, eventX, eventY, newIndex, index);
            } else {
                if (eventX <= drawData.get(index + 1).getStartX()) {
                    if (Math.abs(eventX - drawData.get(index + 1).getStartX()) < Math.abs(eventX - draw.getStartX())) {
                        return index + 1;
                    }
                    return index;
                }
                int d = lastIndex - index;
                if (1 == d) return index;
                int newIndex = d;
                if (2 != d) {
                    newIndex = index + d / 2;
                    if (index % 2 != 0) {
                        newIndex += 1;
                    }
                }
                findPosition(drawData, eventX, eventY, newIndex, index);
            }
        }
        return index;
    }

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        chartManager = new ChartManager(getContext(), this);
        invalidate();
    }

    /**
     * Uses the spec sizes as given, whatever the measure mode, and copies them into the Chart so
     * the drawing and position code can use the view size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        chartManager.chart().setWidth(w);
        chartManager.chart().setHeight(h);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Exact float equality means any movement between down and up cancels the tap.
                if (touchX == event.getX() && touchY == event.getY()) {
                    findClickItemPosition(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
        }
        // Consumes every event so that the ACTION_UP matching an ACTION_DOWN is delivered to this
        // view.
        return true;
    }

    public void setData(@Nullable List<InputData> inputData) {
        if (inputData == null) inputData = new ArrayList<>();
        // Stops any running animation before the chart state it reads is replaced.
        chartManager.cancelAnimate();
        Chart chart = chartManager.chart();
        // An index of -1 clears the highlighted item, because the old index may not exist in the
        // new data.
        chart.setDrawRLineIndex(-1);
        chart.setInputData(inputData);
        chart.setMaxItemsCount(inputData.size());
        int sum = 0;
        int value = 24;
        int maxValue = 0;
        for (InputData val : inputData) {
            if (val.getValue() > maxValue) maxValue = val.getValue();
        }
        // Rounds the maximum up so the axis splits into four even parts
        maxValue = maxValue + maxValue % 4;
        // Example: a maximum of 37 becomes 38, then 38 / 4 = 9, then (9 + 1) * 4 = 40. A quotient
        // that is already a multiple of 10 grows by a full 10, so 80 gives (20 + 10) * 4 = 120.
        if (maxValue > value) {
            maxValue = (maxValue / 4);
            maxValue = (maxValue + (10 - maxValue % 10)) * 4;
        }
        // A maximum of 0 gives an axis of 8, and up to 12 gives 12. Values from 13 to 23 keep the
        // default of 24, and 24 or more use the rounded maximum.
        if (maxValue == 0) {
            value = 8;
        } else if (maxValue <= 12) {
            value = 12;
        } else if (maxValue >= 24) {
            value = maxValue;
        }
        chart.setChartPartValue(value);
        String[] data = chart.getStrings();
        // Fills five labels from 0 in steps of value / 4, so value 40 gives 0, 10, 20, 30, 40. The
        // array from getStrings must hold at least five entries.
        for (int i = -1; i < 4; i++) {
            if (i == -1) {
                data[i + 1] = "0";
            } else {
                sum += value / 4;
                data[i + 1] = String.valueOf(sum);
            }
        }
        chartManager.drawer().updateTitleWidth();
        // Queues the item-position computation and animation on the UI thread, so they run after
        // setData returns rather than inside it.
        post(() -> {
            chart.setDrawData(ValueUtils.getDrawData(chart));
            chartManager.animate();
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        chartManager.drawer().draw(canvas);
    }

    @Override
    public void onAnimationUpdated() {
        // Called by ChartManager as the animation advances. It requests a redraw so that onDraw
        // shows the new frame.
        invalidate();
    }


    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void setClickPosition(int position) {
        // Tapping the item that is already highlighted does nothing, so the listener is not
        // notified again.
        if (chartManager.chart().getDrawRLineIndex() == position) return;
        chartManager.chart().setDrawRLineIndex(position);
        invalidate();
        if (clickListener != null) {
            // The listener receives the item's start coordinates, not the touch point.
            DrawData data = chartManager.chart().getDrawData().get(position);
            clickListener.click(position, data.getStartX(), data.getStartY());
        }
    }

    /**
     * Only updates the Chart and does not request a redraw, so the change appears on the next
     * invalidate.
     */
    public void setDrawRLineIndex(int index) {
        chartManager.chart().setDrawRLineIndex(index);
    }

    public interface OnItemClickListener {
        void click(int position, float x, float y);
    }
}

/*
 * Paints a Chart's current state onto a canvas, reading the plot edges, labels, points, selection
 * and animation progress from it. The constructor scales the paints by screen density and writes
 * the padding and label-row height into the chart, and the plot edges are computed from those
 * values. updateTitleWidth must run after the y labels are set and before drawing, since plotLeft
 * adds the title width. draw paints the grid and y labels, stops when there are no points, and
 * otherwise adds the x labels, the selection line, and the clipped line with its dots.
 */
package com.melnelix.z92waiyu.view.chartview.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.melnelix.z92waiyu.view.chartview.draw.data.Chart;
import com.melnelix.z92waiyu.view.chartview.draw.data.DrawData;
import com.melnelix.z92waiyu.view.chartview.draw.data.InputData;

import java.util.List;

/**
 * Draws the chart: five grid lines with the y labels on the left, date labels under the plot
 * (at most seven, evenly picked, shown as MM-dd), the value line with a dot on each point, and a
 * vertical line through the selected point.
 */
public class ChartDrawer {
    private static final int MAX_BOTTOM_LABELS = 7;
    private final Chart chart;
    private final float density;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ChartDrawer(Context context, Chart chart) {
        this.chart = chart;
        // Converts dp to px: on density 2 the line is 4 px wide and the text 22 px.
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.parseColor("#E5E5E5"));
        gridPaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(11 * density);
        linePaint.setColor(Color.parseColor("#0984F8"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setColor(Color.parseColor("#0984F8"));
        // On density 3 this keeps 36 px round the plot and a 60 px row for the x labels.
        chart.setPadding(12 * density);
        chart.setBottomTitleHeight(20 * density);
    }

    /** Fits the label column to the widest y label. */
    public void updateTitleWidth() {
        float width = 0;
        for (String label : chart.getStrings()) {
            if (label != null) {
                width = Math.max(width, textPaint.measureText(label));
            }
        }
        // Null labels are skipped; if all are null the width is 0 and the plot starts at the
        // padding.
        chart.setTitleWidth(width);
    }

    public void draw(Canvas canvas) {
        String[] labels = chart.getStrings();
        float left = chart.plotLeft();
        float right = chart.plotRight();
        float top = chart.plotTop();
        float bottom = chart.plotBottom();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so this is a positive shift that moves a baseline down until the
        // text's middle sits on a given y.
        float halfText = -(metrics.ascent + metrics.descent) / 2;
        // Each y label then ends at titleWidth, against the edge of its column.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < labels.length; i++) {
            // Label 0 is at the bottom: with 5 labels and a plot from 12 to 212 the lines fall at
            // 212, 162, 112, 62 and 12.
            float y = bottom - (bottom - top) * i / (labels.length - 1);
            canvas.drawLine(left, y, right, y, gridPaint);
            if (labels[i] != null) {
                // The grid line is drawn even when its label is null.
                canvas.drawText(labels[i], chart.getTitleWidth(), y + halfText, textPaint);
            }
        }
        List<DrawData> points = chart.getDrawData();
        if (points == null || points.isEmpty()) {
            return;
        }
        // Centres the x labels in the row below the plot: bottom, then the padding gap, then half
        // the row height.
        drawBottomLabels(canvas, points, bottom + chart.getPadding() + chart.getBottomTitleHeight() / 2 + halfText);
        int selected = chart.getDrawRLineIndex();
        // -1 or an index past the end draws no vertical line.
        if (selected >= 0 && selected < points.size()) {
            float x = points.get(selected).getStartX();
            canvas.drawLine(x, top, x, bottom, linePaint);
        }
        // Only the part of the line left of the animation front is shown.
        canvas.save();
        // With a plot from 50 to 350 and progress 0.5 the clip ends at 200 plus 4 dp; at progress
        // 1 it reaches 4 dp past plotRight, the radius of the largest dot.
        canvas.clipRect(0, 0, left + (right - left) * chart.getAnimProgress() + 4 * density, chart.getHeight());
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            DrawData point = points.get(i);
            if (i == 0) {
                // Points are joined in list order, so the list must already run left to right.
                path.moveTo(point.getStartX(), point.getStartY());
            } else {
                path.lineTo(point.getStartX(), point.getStartY());
            }
        }
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < points.size(); i++) {
            DrawData point = points.get(i);
            // The selected point gets a 4 dp dot, the others 2.5 dp.
            canvas.drawCircle(point.getStartX(), point.getStartY(), (i == selected ? 4 : 2.5f) * density, dotPaint);
        }
        // Pairs with save above and removes the clip.
        canvas.restore();
    }

    private void drawBottomLabels(Canvas canvas, List<DrawData> points, float baseline) {
        List<InputData> input = chart.getInputData();
        // Taking the shorter list keeps every index valid in both lists.
        int count = Math.min(points.size(), input.size());
        // Example: 30 points give every 5th label, so 0, 5, ... 25 and never more than 7.
        int every = (count + MAX_BOTTOM_LABELS - 1) / MAX_BOTTOM_LABELS;
        textPaint.setTextAlign(Paint.Align.CENTER);
        // every is 0 only when count is 0, and then the loop does not run.
        for (int i = 0; i < count; i += Math.max(1, every)) {
            String time = input.get(i).getTimeStr();
            // A point without a time string is left unlabelled without moving the others.
            if (time == null) {
                continue;
            }
            // "2024-05-31" is shown as "05-31".
            String label = time.length() > 5 ? time.substring(time.length() - 5) : time;
            // Kept whole inside the view at both ends.
            float half = textPaint.measureText(label) / 2;
            // A 40 px label for a point at x 5 is drawn centred at 20.
            float x = Math.max(half, Math.min(points.get(i).getStartX(), chart.getWidth() - half));
            canvas.drawText(label, x, baseline, textPaint);
        }
    }
}

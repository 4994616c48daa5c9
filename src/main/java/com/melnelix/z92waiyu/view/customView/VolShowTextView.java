/*
 * Draws a row of five volume labels spread evenly across the view's width, as the scale for a
 * volume seek bar. Labels are maxVol split into quarters and divided by 100. The first label is
 * replaced by startVol when startVol is non-zero and below 50. Paint colour, stroke and text size
 * are fixed in initSet, while maxVol and startVol come from attributes or setters.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DensityUtil;

public class VolShowTextView extends View {

    private Paint textPaint;
    private int sdpToPx = 24;
    private int paddingParent = 20;


    @IdRes
    private int textDefaultColor;
    private int maxVol;
    private float lineDefaultStroke;
    private int startVol;


    public VolShowTextView(Context context) {
        this(context, null);
    }

    public VolShowTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolShowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VolShowTextView);
        textDefaultColor = typedArray.getColor(R.styleable.VolShowTextView_VolShowText_Color, context.getResources().getColor(R.color.blue_1here));
        lineDefaultStroke = typedArray.getDimension(R.styleable.VolShowTextView_VolShowText_Stroke, DensityUtil.dip2px(context, 2));
        maxVol = typedArray.getInteger(R.styleable.VolShowTextView_VolShowText_maxVol, 100);
        startVol = typedArray.getInteger(R.styleable.VolShowTextView_VolShowText_startVol, 0);
        typedArray.recycle();

        initSet(context);
    }

    private void initSet(Context context) {
        textPaint = new Paint();
        textPaint.setColor(textDefaultColor);
        textPaint.setStrokeWidth(lineDefaultStroke);
        textPaint.setTextSize(DensityUtil.sp2px(context, 13));
        textPaint.setAntiAlias(true);  // 抗锯齿

        sdpToPx = DensityUtil.dip2px(context, sdpToPx);
        // paddingParent becomes 30dp in pixels, replacing its initial 20; it is the distance from
        // each edge to the centre of the first and last labels.
        paddingParent = DensityUtil.dip2px(context, 30);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // centerY holds the full height, and the text baseline is drawn at half of it.
        int centerY = getHeight();
        int lineSize = 5;

        // Five label centres are spread over the width minus both paddings. A 400px view with 60px
        // padding gives (400-120)/4 = 70px steps, with centres at 60, 130, 200, 270 and 340.
        int interval = (getWidth() - paddingParent*2) / (lineSize - 1);
        for (int x = 0; x < lineSize; x++) {
            // The integer division happens before the multiply. maxVol 100 gives 0, 25, 50, 75 and
            // 100, shown as 0.0, 0.25, 0.5, 0.75 and 1.0.
            int num = maxVol/4*x;
            if (x==0&&startVol!=0&&startVol<50)num = startVol;
            float number = num*1f/100;
            String strText = String.valueOf(number);
            // The end labels get the 倍 suffix, and any value equal to 1 gets 默认 instead; with
            // maxVol 100 the last label ends up as 1.0默认.
            if (x==0||x==lineSize-1)
                strText = number+"倍";
            if (number==1)
                strText = number+"默认";
            // Subtracting half the measured text width centres each label on its tick.
            float dx = x * interval+paddingParent - textPaint.measureText(strText) / 2;
            canvas.drawText(strText, dx, centerY / 2 , textPaint);
        }
    }

    /**
     * 设置最大音量
     *
     * @param maxVol 最大音量
     */
    public void setMaxVol(@IntRange(from = 0, to = 100) int maxVol) {
        this.maxVol = maxVol;
        invalidate();
    }

    public int getMaxVol() {
        return maxVol;
    }

    public int getStartVol() {
        return startVol;
    }

    /**
     * Nothing is redrawn here, so the new first label appears on the next draw.
     */
    public void setStartVol(int startVol) {
        this.startVol = startVol;
    }
}

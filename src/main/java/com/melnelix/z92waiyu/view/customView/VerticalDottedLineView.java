/*
 * Draws a vertical dashed line over the view's full height, in the colour from the Line_Color
 * attribute or from setLineColor. init builds one Paint and one Path, and every onDraw reuses
 * them, resetting the path and stroke width to the current size each time.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.z92waiyu.R;

public class VerticalDottedLineView extends View {

    private Paint rLinePaint;
    private Path mPath;
    private int lineColor;


    public VerticalDottedLineView(Context context) {
        this(context, null);
    }

    public VerticalDottedLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDottedLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VerticalDottedLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // With a null attrs, as from the one-argument constructor, no attribute is found, so the
        // colour falls back to the default given below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalDottedLineView);
        lineColor = typedArray.getColor(R.styleable.VerticalDottedLineView_Line_Color, Color.parseColor("#006FFF"));
        typedArray.recycle();

        //初始化Paint
        rLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rLinePaint.setColor(lineColor);
        rLinePaint.setStyle(Paint.Style.STROKE);
        // Each dash is 10px drawn and 7px blank, so the pattern repeats every 17px from the top: a
        // 170px tall view shows ten dashes.
        PathEffect effect = new DashPathEffect(new float[]{10, 7}, 0);
        rLinePaint.setPathEffect(effect);

        //初始化Path
        mPath = new Path();
    }

    /**
     * 以控件宽度为线宽绘制竖直虚线
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is set on every draw so it follows the current width. It is centred on the
        // horizontal middle, so the band fills the view: a 20px wide view shows a 20px band.
        rLinePaint.setStrokeWidth(getWidth());
        // Resetting clears the previous frame's segment, so lines do not pile up in the reused
        // Path.
        mPath.reset();
        mPath.moveTo(getWidth() / 2f, 0);
        mPath.lineTo(getWidth() / 2f, getHeight());
        canvas.drawPath(mPath, rLinePaint);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        // While init has not yet run the paint is null, so only the field is stored; otherwise the
        // colour is applied and a redraw requested.
        if (rLinePaint != null) {
            rLinePaint.setColor(lineColor);
            invalidate();
        }
    }
}

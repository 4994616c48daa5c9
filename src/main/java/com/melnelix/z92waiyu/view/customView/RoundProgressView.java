/*
 * Draws a circular progress ring and a small square at its centre, both with the same stroked
 * paint. Every constructor calls setRoundProgressAttributes, which reads the attributes once and
 * builds the paint. setProgress and setColor then change state and redraw. The ring sweeps
 * clockwise from the top by progress as a fraction of max.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.utils.DensityUtil;

public class RoundProgressView extends View {

    // 初始值
    private int color = getResources().getColor(R.color.mainBlue);
    private int strokeWidth = 1;

    private int progress = 100;
    private int max = 100;
    private Context context;

    /**
     * 画笔对象
     */
    private Paint progressPaint;

    public RoundProgressView(Context context) {
        super(context);
        this.context = context;
        setRoundProgressAttributes(null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setRoundProgressAttributes(attrs);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setRoundProgressAttributes(attrs);
    }

    /**
     * 获取自定义属性和初始化
     */
    private void setRoundProgressAttributes(AttributeSet attrs) {
        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, com.melnelix.z92waiyu.R.styleable.RoundProgressView);
        // Progress defaults to 0 here, whatever the field starts at.
        progress = mTypedArray.getInt(com.melnelix.z92waiyu.R.styleable.RoundProgressView_rpv_progress, 0);
        max = mTypedArray.getInt(com.melnelix.z92waiyu.R.styleable.RoundProgressView_rpv_max, 100);
        // The colour attribute falls back to the value loaded from resources in the field
        // initializer.
        color = mTypedArray.getColor(com.melnelix.z92waiyu.R.styleable.RoundProgressView_rpv_color, color);
        mTypedArray.recycle();

        // strokeWidth is always replaced here by DensityUtil.dip2px(context, 1), whatever value
        // the field held before.
        strokeWidth = DensityUtil.dip2px(context, 1);

        progressPaint = new Paint();
        //设置画笔颜色
        progressPaint.setColor(color);
        progressPaint.setAntiAlias(true);
        //设置画笔的宽度
        progressPaint.setStrokeWidth(strokeWidth);

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the smaller side minus the stroke. It only sizes the centre square,
        // because the arc follows the oval instead.
        int radius;
        if ((getWidth() / 2) <= (getHeight() / 2)) {
            radius = getWidth() / 2 - strokeWidth;
        } else {
            radius = getHeight() / 2 - strokeWidth;
        }
        // Insetting the oval by strokeWidth on each side keeps the stroke inside the view. In a
        // view that is not square, the arc is an ellipse.
        RectF oval = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);

        progressPaint.setStyle(Paint.Style.STROKE);

        // The ring is not drawn when max is 0, which avoids dividing by zero, or when progress
        // exceeds max.
        if (progress <= max && max != 0) {
            // 270 degrees is the top of the oval. The sweep uses integer math with the multiply
            // done first: progress 25 of max 100 gives 9000 / 100 = 90 degrees.
            canvas.drawArc(oval, 270, 360 * progress / max, false, progressPaint);
        }
        progressPaint.setStyle(Paint.Style.STROKE);
        // The square's half-side is a third of (radius minus two strokes). In a 60 x 60 view with
        // a 3 px stroke, the radius is 27 and the half-side is (27 - 6) / 3 = 7, which gives a 14
        // px square.
        canvas.drawRect(getWidth() / 2 - (radius - 2 * strokeWidth) / 3.0f, getHeight() / 2 - (radius - 2 * strokeWidth) / 3.0f, getWidth() / 2 +
                (radius - 2 * strokeWidth) / 3.0f, getHeight() / 2 + (radius - 2 * strokeWidth) / 3.0f, progressPaint);
    }

    /**
     * synchronized guards only this setter, and onDraw reads the stored value.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Only stores max; the ring reflects it the next time it is drawn.
     */
    public void setMax(int max) {
        this.max = max;
    }
}

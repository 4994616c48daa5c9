/*
 * Draws a volume level as a stack of filled bars, one per level unit, growing from the edge chosen
 * by orientation. The view's width or height is split into ten slots, so a level of 10 fills all
 * of them. setVolume stores the level and asks for a redraw. The bar colour defaults to
 * public_half_gray and can be changed with setColor.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melnelix.z92waiyu.R;

public class VolumeProgressView extends View {

    private Paint progressPaint;
    private int progress = 0;//音量大小
    /**
     * Field initialisers run before the constructor body, so the colour is ready when
     * setRoundProgressAttributes builds the paint.
     */
    private int color = getResources().getColor(R.color.public_half_gray);//画笔的颜色
    private int width;
    private int height;

    /**
     * With the default BOTTOM, bars stack upward from the bottom edge.
     */
    private int orientation = BOTTOM;


    /**
     * onDraw compares against these codes; any other value draws nothing.
     */
    public static final int RIGHT = 0x01;
    public static final int TOP = 0x02;
    public static final int LEFT = 0x03;
    public static final int BOTTOM = 0x04;


    public VolumeProgressView(Context context) {
        super(context);
        setRoundProgressAttributes(null);
    }

    public VolumeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRoundProgressAttributes(attrs);
    }

    public VolumeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRoundProgressAttributes(attrs);
    }



    private void setRoundProgressAttributes(AttributeSet attrs) {
        //设置画笔属性 抗锯齿，画笔颜色，填充
        progressPaint = new Paint();
        progressPaint.setColor(color);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);


    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    //绘制
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The measured size is read fresh on every draw, replacing whatever onMeasure or
        // onSizeChanged stored.
        height = this.getMeasuredHeight();
        width = this.getMeasuredWidth();

        // Level i draws one bar in slot i. With BOTTOM and height 200, slots are 20px and bars
        // 10px, so i=1 covers y 180..190 and i=2 covers 160..170.
        for (int i = 1; i <= progress; i++) {
            if (orientation == RIGHT) {
                // Horizontal bars take a third of their slot and vertical bars half. With width
                // 300 the slot is 30px and the bar 10px, so i=1 covers x 20..30.
                int rectSize = width / 10;
                int loopSize = width / 10 / 3;
                canvas.drawRect(rectSize * i - loopSize, 0, rectSize * i, height, progressPaint);
            } else if (orientation == TOP) {
                int rectSize = height / 10;
                int loopSize = height / 10 / 2;
                canvas.drawRect(0, rectSize * i - loopSize, width, rectSize * i, progressPaint);
            } else if (orientation == LEFT) {
                int rectSize = width / 10;
                int loopSize = width / 10 / 3;
                canvas.drawRect(width-rectSize * i, 0, width- rectSize * i + loopSize, height, progressPaint);
            } else if (orientation == BOTTOM) {
                int rectSize = height / 10;
                int loopSize = height / 10 / 2;
                canvas.drawRect(0, height-rectSize * i, width, height-rectSize * i + loopSize, progressPaint);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = widthMeasureSpec;
        height = heightMeasureSpec;

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
    //设置音量大小
    public synchronized void setVolume(int progress) {
        // A level of 0 draws no bars, and 5 fills half the slots.
        this.progress = progress;
        invalidate();
    }

    //设置音量画笔的颜色
    public void setColor(int color) {
        // Stores the value and applies it to progressPaint.
        this.color = color;
        progressPaint.setColor(color);
    }

    public void setOrientation(int orientation) {
        // Expects RIGHT, TOP, LEFT or BOTTOM; no redraw is requested, so the change shows on the
        // next draw.
        this.orientation = orientation;
    }
}

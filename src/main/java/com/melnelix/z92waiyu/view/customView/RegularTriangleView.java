/*
 * Draws one filled triangle in one of four orientations, with its colour and orientation read from
 * XML attributes in init. onMeasure stores the measured size in fields, and onDraw builds the path
 * from those fields, so drawing relies on a measure pass having run first. One corner of every
 * triangle sits at the view's centre and the other two lie on the edge chosen by the direction.
 * setBgColor changes the fill and requests a redraw.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.z92waiyu.R;

public class RegularTriangleView extends View {

    /**
     * The four direction codes are compared against the integer read from rtv_direction, and
     * regular is also the value used when that attribute is absent.
     */
    public final static int regular = 0;

    public final static int inverted = 1;

    public final static int left = 2;

    public final static int right = 3;

    private int direction;
    private int bgColor;
    private int width;
    private int height;

    public RegularTriangleView(Context context) {
        this(context, null);
    }

    public RegularTriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegularTriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RegularTriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.RegularTriangleView);
        direction = types.getInteger(R.styleable.RegularTriangleView_rtv_direction, regular);
        bgColor = types.getColor(R.styleable.RegularTriangleView_rtv_fill_color, Color.parseColor("#006FFF"));
        types.recycle();
    }

    /**
     * Resolves one dimension. EXACTLY uses the parent's size, AT_MOST caps the default by that
     * size, and UNSPECIFIED keeps the default. For wrap_content in a 300 px parent the spec is
     * AT_MOST 300, which gives min(10, 300) = 10.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, but setMeasuredDimension below replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultWidth = 10;//宽的默认大小
        int defaultHeight = 10;//高的默认大小
        int width = measureDimension(defaultWidth, widthMeasureSpec);
        int height = measureDimension(defaultHeight, heightMeasureSpec);
        // These fields are cached for onDraw, which reads them instead of getWidth()/getHeight().
        this.width = width;
        this.height = height;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(bgColor);
        Path path = new Path();
        // The path starts at the centre, so the triangle covers only the half of the view toward
        // the chosen edge. For a 100 x 60 view in the regular direction, the corners are (50,30),
        // (0,60) and (100,60).
        path.moveTo(width * 1.0f / 2, height * 1.0f / 2);
        float lineToX = 0, lineToY = 0, rLineToX = 0, rLineToY = 0;
        // A direction outside the four codes leaves both targets at (0,0), which gives a
        // degenerate path with no visible area.
        switch (direction) {
            case regular: {
                lineToX = 0;
                lineToY = height;
                rLineToX = width;
                rLineToY = height;
                break;
            }
            case inverted: {
                lineToX = 0;
                lineToY = 0;
                rLineToX = width;
                rLineToY = 0;
                break;
            }
            case left: {
                lineToX = width;
                lineToY = 0;
                rLineToX = width;
                rLineToY = height;
                break;
            }
            case right: {
                lineToX = 0;
                lineToY = 0;
                rLineToX = 0;
                rLineToY = height;
                break;
            }
        }
        path.lineTo(lineToX, lineToY);
        path.lineTo(rLineToX, rLineToY);
        // close joins the last corner back to the centre point.
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Only the fill colour changes, and invalidate schedules onDraw so the new colour shows.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }
}

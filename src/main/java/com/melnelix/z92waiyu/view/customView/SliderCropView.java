/*
 * Lets the user drag two slider handles along a horizontal track to select a sub-range, and
 * reports that range as fractions through OnSelectedArea. onSizeChanged places the handles at the
 * inner padding edges and works out the largest and smallest allowed gap between them.
 * onTouchEvent moves one handle at a time and clamps it against the padding, the maximum gap and
 * the minimum gap. onDraw paints the frame between the handles, then the handle bitmaps, then dims
 * the areas outside them. Touch is ignored until setCanScroll(true) is called.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.z92waiyu.R;

/**
 * 滑动截取View
 * 可设置滑块宽度、线粗、两端可触碰范围、线条颜色、不可用区域颜色,不可用区域占比默认0.5
 */
public class SliderCropView extends View {
    private final static int LINE_WIDTH = 3;
    private final static int TOUCH_AREA_EXPAND = 10;
    private final static int SLIDER_WIDTH = 25;
    /**
     * Height used whenever the height spec is not EXACTLY.
     */
    private final static int DEFAULT_HEIGHT = 50;
    private int viewWidth;
    private int viewHeight;
    private int padding = SLIDER_WIDTH;
    private int slider_width = 25;
    private int line_width;
    
    private int lineColor = Color.parseColor("#ff0000");
    private int unableColor = Color.parseColor("#CC333333");
    private float slider1_x = 25;
    private float slider2_x = 0;

    /**
     * Minimum gap in pixels, measured from the right edge of the left handle to the left edge of
     * the right handle.
     */
    private float usableWidth;
    /**
     * Maximum allowed gap between the handles. onSizeChanged starts it at the full initial gap.
     */
    private float maxUsableWidth;
    private float unableWidthScale = 0.5f; //默认不可滑动区域占比
    /**
     * Left and right edges of the frame, kept equal to the handles' inner edges after each move.
     */
    private float rect_left_x;
    private float rect_right_x;
    private float touch_area_expand; //可以触碰两端的范围

    private Paint linePaint;
    private Paint sliderPaint;
    private Paint unablePaint;

    private Bitmap leftSliderBitmap;
    private Bitmap rightSliderBitmap;

    /**
     * False by default, so onTouchEvent declines every event until setCanScroll(true) is called.
     */
    private boolean isCanScroll;

    //是否左部滑块移动
    private boolean isLeftScroll;
    //是否右部滑块移动
    private boolean isRightScroll;
    //滑块1 滑动时触点相对滑块左侧距离
    private float slider1_scroll_x;
    //滑块2 滑动时触点相对滑块左侧距离
    private float slider2_scroll_x;

    private OnSelectedArea onSelectedArea;

    public SliderCropView(Context context) {
        this(context, null);
    }

    public SliderCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SliderCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults are raw pixels, and padding falls back to the slider width.
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.SliderCropView);
        slider_width = types.getDimensionPixelSize(R.styleable.SliderCropView_scv_slider_width, SLIDER_WIDTH);
        padding = types.getDimensionPixelSize(R.styleable.SliderCropView_scv_view_padding, slider_width);
        line_width = types.getDimensionPixelSize(R.styleable.SliderCropView_scv_line_width, LINE_WIDTH);
        touch_area_expand = types.getDimensionPixelSize(R.styleable.SliderCropView_scv_touch_area_expand, TOUCH_AREA_EXPAND);
        lineColor = types.getColor(R.styleable.SliderCropView_scv_line_color, lineColor);
        unableColor = types.getColor(R.styleable.SliderCropView_scv_unable_color, unableColor);
        types.recycle();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(line_width);
        linePaint.setColor(lineColor);

        unablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unablePaint.setStyle(Paint.Style.FILL);
        unablePaint.setStrokeWidth(line_width);
        unablePaint.setColor(unableColor);

        sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sliderPaint.setStyle(Paint.Style.FILL);

        if (leftSliderBitmap == null) {
            // Both bitmaps are decoded once per view and scaled into the handle rectangles in
            // drawSlider.
            leftSliderBitmap = BitmapFactory.decodeResource(getResources(), 2131558512);
            rightSliderBitmap = BitmapFactory.decodeResource(getResources(), 2131558513);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is drawn first so that the handle bitmaps cover the half of its vertical
        // stroke that overlaps them.
        drawRectF(canvas);
        drawSlider(canvas);
        drawUnableArea(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always takes the spec size, even for wrap_content. super.onMeasure is not called,
        // so the setMeasuredDimension call is required.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY ? DEFAULT_HEIGHT :
                MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // With width 400, padding 25 and handle width 25: slider1_x = 25 and slider2_x = 350. The
        // frame runs from 50 to 350, maxUsableWidth = 300 and usableWidth = (400 - 25 - 25) * 0.5
        // = 175.
        slider2_x = viewWidth - slider_width - padding;
        slider1_x = padding;
        rect_left_x = slider1_x + slider_width;
        rect_right_x = slider2_x;
        maxUsableWidth = slider2_x - rect_left_x;
        // Each size change replaces any earlier setMaxUsableWidth or setUsableWidth value, but
        // unableWidthScale is kept.
        usableWidth = (viewWidth - padding - slider_width) * unableWidthScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means no later events of that gesture are delivered.
        if (!isCanScroll) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Touches below the view are rejected. A down that misses both handles still
                // returns true but sets no flag, so the moves that follow do nothing.
                if (event.getY() > viewHeight) {
                    return false;
                }
                // Each handle's hit area is widened by touch_area_expand on both sides. The left
                // handle is tested first, so it wins where the two areas overlap.
                if (x >= slider1_x - touch_area_expand && x <= (slider1_x + slider_width + touch_area_expand)) {
                    isLeftScroll = true;
                    isRightScroll = false;
                    // Storing the touch offset inside the handle keeps the handle from jumping to
                    // put its left edge under the finger.
                    slider1_scroll_x = x - slider1_x;
                    if (onSelectedArea != null) {
                        onSelectedArea.onSelectState(true);
                    }
                } else if (x >= slider2_x - touch_area_expand && x <= (slider2_x + slider_width + touch_area_expand)) {
                    isLeftScroll = false;
                    isRightScroll = true;
                    slider2_scroll_x = x - slider2_x;
                    if (onSelectedArea != null) {
                        onSelectedArea.onSelectState(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isLeftScroll) {
                    // The candidate left edge is x - slider1_scroll_x, and the gap is slider2_x
                    // minus that edge minus slider_width. This branch runs only when that gap is
                    // at least usableWidth and the handles do not overlap.
                    if (!(Math.abs(slider2_x - (x - slider1_scroll_x) - slider_width) < usableWidth) && x - slider1_scroll_x + slider_width < slider2_x) {
                        // If the gap is too wide, the handle stays at padding when the finger went
                        // past it; otherwise it sits exactly maxUsableWidth from the right handle.
                        if (Math.abs(slider2_x - (x - slider1_scroll_x) - slider_width) >= maxUsableWidth) {
                            if (x - slider1_scroll_x < padding) {
                                slider1_x = padding;
                            } else {
                                slider1_x = slider2_x - maxUsableWidth - slider_width;
                            }
                        } else if (x - slider1_scroll_x >= padding) {
                            slider1_x = x - slider1_scroll_x;
                        } else {
                            // Already at padding: return early, skipping the redraw and the
                            // onSelect callback.
                            if (slider1_x == padding) {
                                return true;
                            } else {
                                slider1_x = padding;
                            }
                        }
                    } else {
                        // If the gap is too small or the handles cross, the gap is pinned at
                        // usableWidth. With slider2_x 350, usableWidth 175 and width 25, dragging
                        // to 200 (a gap of 125) puts slider1_x at 150.
                        slider1_x = slider2_x - usableWidth - slider_width;
                    }
                    rect_left_x = slider1_x + slider_width;
                    postInvalidate();
                }
                if (isRightScroll) {
                    // This mirrors the left case. The gap is measured from the left handle's right
                    // edge, and the right handle's outer limit is viewWidth - padding -
                    // slider_width.
                    if (!(Math.abs(x - slider2_scroll_x - slider1_x - slider_width) < usableWidth) && !(x - slider2_scroll_x < slider1_x + slider_width)) {
                        if (Math.abs(x - slider2_scroll_x - slider1_x - slider_width) >= maxUsableWidth) {
                            // 间隔距离超过可截取宽度
                            if ((x - slider2_scroll_x + slider_width) > (viewWidth - padding)) {
                                slider2_x = viewWidth - padding - slider_width;
                            } else {
                                slider2_x = slider1_x + maxUsableWidth + slider_width;
                            }
                        } else {
                            // 间隔距离小于可截取宽度
                            if (x - slider2_scroll_x + slider_width <= (viewWidth - padding)) {
                                slider2_x = x - slider2_scroll_x;
                            } else {
                                if (slider2_x == viewWidth - padding - slider_width) {
                                    return true;
                                } else {
                                    slider2_x = viewWidth - padding - slider_width;
                                }
                            }
                        }
                    } else {
                        // If the gap is below the minimum or the handles cross, the gap is set to
                        // exactly usableWidth.
                        slider2_x = slider1_x + usableWidth + slider_width;
                    }
                    rect_right_x = slider2_x;
                    postInvalidate();
                }

                if (onSelectedArea != null && (isRightScroll || isLeftScroll)) {
                    // Both values are fractions of the track width viewWidth - 2 * padding - 2 *
                    // slider_width. In the 400 px example that width is 300, so the initial
                    // positions report start (25 - 25) / 300 = 0 and end (350 - 25 - 25) / 300 =
                    // 1.
                    onSelectedArea.onSelect((slider1_x - padding) / (viewWidth - 2 * padding - 2 * slider_width), (slider2_x - padding - slider_width) / (viewWidth - 2 * padding - 2 * slider_width));
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The end-of-drag state is sent only if a handle was being moved, which matches
                // the true sent on down.
                if (onSelectedArea != null && (isRightScroll || isLeftScroll)) {
                    onSelectedArea.onSelectState(false);
                }
                isRightScroll = isLeftScroll = false;
                break;
            }
        }
        return true;
    }

    /**
     * 绘制方框
     */
    private void drawRectF(Canvas canvas) {
        // Stroked outline spanning the full height between the handles' inner edges.
        canvas.drawRect(rect_left_x, 0, rect_right_x, viewHeight, linePaint);
    }

    /***
     * 绘制移动滑块
     */
    private void drawSlider(Canvas canvas) {
        RectF leftSliderRect = new RectF(slider1_x, 0, slider1_x + slider_width, viewHeight);
        RectF rightSliderRect = new RectF(slider2_x, 0, slider2_x + slider_width, viewHeight);
        canvas.drawBitmap(leftSliderBitmap, null, leftSliderRect, sliderPaint);
        canvas.drawBitmap(rightSliderBitmap, null, rightSliderRect, sliderPaint);
    }

    /**
     * 绘制两侧不可用区域
     */
    private void drawUnableArea(Canvas canvas) {
        // Dims from the view's left edge up to the left handle, and from the right handle's outer
        // edge to the view's right edge.
        canvas.drawRect(0, 0, slider1_x, viewHeight, unablePaint);
        canvas.drawRect(slider2_x + slider_width, 0, viewWidth, viewHeight, unablePaint);
    }

    /**
     * 设置最大可用区域比例
     */
    public void setMaxUsableWidth(float value) {
        // Values of 1 or more are ignored. Calls made before the first size change work from a
        // zero width, and onSizeChanged overwrites their result.
        if (value >= 1) return;
        maxUsableWidth = (viewWidth - 2 * padding - 2 * slider_width) * value;
        // The right handle moves so that the gap equals the new maximum, and the left handle stays
        // where it is. For example, a track of 300 and a value of 0.5 give a 150 px gap, so
        // slider2_x = 50 + 150 = 200.
        slider2_x = rect_left_x + maxUsableWidth;
        rect_right_x = slider2_x;
        postInvalidate();
    }

    public void setUnableWidthScale(float value) {
        unableWidthScale = value;
        // Computed from the track width. onSizeChanged recomputes the value from the same scale
        // using its own formula.
        usableWidth = (viewWidth - 2 * padding - 2 * slider_width) * unableWidthScale;
        postInvalidate();
    }

    /**
     * Sets the minimum gap directly in pixels. The handles do not move until the next drag.
     */
    public void setUsableWidth(int value) {
        usableWidth = value;
        postInvalidate();
    }

    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }

    public void setOnSelectedArea(OnSelectedArea onSelectedArea) {
        this.onSelectedArea = onSelectedArea;
    }

    /**
     * start and end are track fractions computed in onTouchEvent. onSelectState reports true when
     * a handle is grabbed and false when the drag ends.
     */
    public interface OnSelectedArea {
        //当前截取区域
        void onSelect(float start, float end);

        //是否正在拖动滑块
        void onSelectState(boolean state);
    }

}

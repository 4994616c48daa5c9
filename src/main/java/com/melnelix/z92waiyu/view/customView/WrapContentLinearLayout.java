/*
 * Limits the width of a leading TextView so that it and the view after it fit within this layout's
 * width less a margin. onMeasure records the width. The first time the TextView child is drawn,
 * drawChild sets its maximum width once, and later size changes do not recompute it.
 */
package com.melnelix.z92waiyu.view.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.R;

public class WrapContentLinearLayout extends LinearLayout {




    private int width;
    private boolean isLoad;
    private int margin;

    public WrapContentLinearLayout(Context context) {
        this(context,null);
    }

    public WrapContentLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WrapContentLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes the margin stays 0.
        if (attrs==null)return;
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.WrapContentLinearLayout);
        // The dimension is read in pixels and truncated to an int.
        margin = (int) a.getDimension(R.styleable.WrapContentLinearLayout_margin,0);
        a.recycle();
    }

    @TargetApi(21)
    public WrapContentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs==null)return;
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.WrapContentLinearLayout);
        margin = (int) a.getDimension(R.styleable.WrapContentLinearLayout_margin,0);
        a.recycle();
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View firstChild = getChildAt(0);
        // This runs once, and only when child 0 is a TextView; it expects a second child at index
        // 1.
        if (!isLoad&&(child instanceof TextView)&&firstChild==child){
            View image = getChildAt(1);

            // Width 360, margin 16 and a 24px second child give a 320px cap. setMaxWidth asks for
            // a new layout, so the cap takes effect on the following pass.
            int max = width-margin-image.getWidth();
            ((TextView)firstChild).setMaxWidth(max);
            isLoad = true;
        }
        return super.drawChild(canvas, child, drawingTime);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is the size part of the spec, not the final measured width, and drawChild reads it.
        width = MeasureSpec.getSize(widthMeasureSpec);
    }
}

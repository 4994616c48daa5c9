package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView on a pill-shaped background (corner radius half the height). The shape replaces the
 * layout's background at the first colour set on it.
 */
public class RTextView extends AppCompatTextView {
    private final GradientDrawable shape = new GradientDrawable();

    public RTextView(Context context) {
        this(context, null);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setColor(Color.TRANSPARENT);
    }

    public void setBackgroundColorNormal(int color) {
        shape().setColor(color);
    }

    /** The pill background, installed on first use. */
    protected GradientDrawable shape() {
        if (getBackground() != shape) {
            shape.setCornerRadius(getHeight() / 2f);
            setBackground(shape);
        }
        return shape;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shape.setCornerRadius(h / 2f);
    }
}

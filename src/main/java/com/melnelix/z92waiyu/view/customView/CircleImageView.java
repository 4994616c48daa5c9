package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import com.joooonho.SelectableRoundedImageView;

/**
 * Image cropped to a circle (an oval if the view is not square), with an optional ring round it.
 * The crop and the ring come from SelectableRoundedImageView in oval mode; this class adds a
 * border width in px and a grey (desaturated) look.
 */
public class CircleImageView extends SelectableRoundedImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER is the parent's default; an avatar fills its circle instead.
        if (getScaleType() == ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        setOval(true);
    }

    /** Ring width in px; 0 removes the ring. */
    public void setBorderWidth(int width) {
        setBorderWidthDP(width / getResources().getDisplayMetrics().density);
    }

    /** Shows the image in shades of grey, or in colour again with false. */
    public void setGray(boolean gray) {
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            clearColorFilter();
        }
    }
}

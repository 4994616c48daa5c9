/*
 * A button built from an inflated layout that switches between an idle, a loading and a finished
 * look. startLoading disables the inner frame, hides the label and spins the loading image.
 * finishLoading re-enables the frame, stops the spinner and shows the finish image while the label
 * stays hidden. initSubmitBtn restores the idle look. The label text comes from the submit_text
 * attribute or from setText.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.R;

public class SubmitButton extends FrameLayout {
    private final Context context;
    private FrameLayout flSubmit;
    private TextView tvSubmit;
    private ImageView ivLoading;
    private ImageView ivFinish;

    /**
     * This is the only constructor, so the view is created from XML or with an explicit attribute
     * set.
     */
    public SubmitButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout inflates into this FrameLayout, so the findViewById calls below find the
        // children just added.
        LayoutInflater.from(context).inflate(R.layout.view_submit_btn, this);
        flSubmit = findViewById(R.id.fl_submit);
        tvSubmit = findViewById(R.id.tv_do_submit);
        ivLoading = findViewById(R.id.iv_loading);
        ivFinish = findViewById(R.id.iv_finish);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SubmitButton);
        int indexCount = array.getIndexCount();
        // getIndexCount covers only the attributes that are actually set, so when submit_text is
        // absent the layout's own text is kept.
        for (int i = 0; i < indexCount; i++) {
            int attr = array.getIndex(i);
            // Only the button text attribute is handled. A resource reference is resolved to
            // its text, otherwise the raw string is used.
            if (attr == R.styleable.SubmitButton_submit_text) {
                // getResourceId returns 0 when the value is a literal string rather than a
                // reference.
                int res = array.getResourceId(R.styleable.SubmitButton_submit_text, 0);
                tvSubmit.setText(res > 0 ? array.getResources().getText(res) : array.getString(R.styleable.SubmitButton_submit_text));
            }
        }
        array.recycle();
    }

    public void startLoading() {
        // Only flSubmit's enabled state changes; this outer view keeps its own.
        flSubmit.setEnabled(false);
        tvSubmit.setVisibility(GONE);
        showLoadingAnimation();
    }

    public void setSubmitBtnEnable(boolean enable) {
        flSubmit.setEnabled(enable);
    }

    public void finishLoading() {
        flSubmit.setEnabled(true);
        clearLoadingAnimation();
        // The label is not made visible again here; initSubmitBtn does that.
        ivFinish.setVisibility(VISIBLE);
    }

    public void initSubmitBtn() {
        flSubmit.setEnabled(true);
        tvSubmit.setVisibility(VISIBLE);
        ivFinish.setVisibility(GONE);
        clearLoadingAnimation();
    }

    public void setText(String text) {
        if (text != null && tvSubmit != null) {
            tvSubmit.setText(text);
        }
    }

    private void showLoadingAnimation() {
        // The animation is loaded again on each call, and the linear interpolator keeps the
        // rotation speed constant.
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        if (ivLoading != null) {
            ivLoading.setVisibility(VISIBLE);
            ivLoading.startAnimation(rotate);
        }

    }

    private void clearLoadingAnimation() {
        // clearAnimation stops the spin before the image is hidden.
        if (ivLoading != null) {
            ivLoading.clearAnimation();
            ivLoading.setVisibility(GONE);
        }
    }
}

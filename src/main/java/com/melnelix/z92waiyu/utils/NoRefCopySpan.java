package com.melnelix.z92waiyu.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 *无特效复制
 */
public class NoRefCopySpan extends ClickableSpan {

    /**
     * Performs the click action associated with this span.
     */
    @Override
    public void onClick(@NonNull View widget) {

    }

    /**
     * Makes the text underlined and in the link color.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Keeps ClickableSpan's default look. Because onClick is empty, tapping the text does
        // nothing.
        super.updateDrawState(ds);
    }
}

/*
 * Extends the library's ProgressLayout only to fix the spinner's color scheme to one color parsed
 * from a hex string at construction.
 */
package com.melnelix.z92waiyu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

/**
 * desc   : 自定义ProgressLayout实现控制进度履带的颜色
 */
public class MProgressRefreshView extends ProgressLayout {

    public MProgressRefreshView(Context context) {
        this(context, null);
    }

    public MProgressRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MProgressRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors chain to this one, so every instance gets the same color.
        super.setColorSchemeColors(Color.parseColor("#0984f8"));
    }
}

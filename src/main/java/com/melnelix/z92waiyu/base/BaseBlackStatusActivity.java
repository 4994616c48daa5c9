/*
 * Pages extending this class get their status bar set by calling applyStatusBar with false and
 * black.
 */
package com.melnelix.z92waiyu.base;

import android.graphics.Color;

/**
 * 黑色状态栏的页面：状态栏透明，文字浅色，导航栏黑色
 */
public abstract class BaseBlackStatusActivity extends BaseActivity {

    @Override
    protected void initStatusBar() {
        applyStatusBar(false, Color.BLACK);
    }
}

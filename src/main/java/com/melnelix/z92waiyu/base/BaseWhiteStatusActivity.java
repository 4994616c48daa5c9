/*
 * Pages extending this class get their status bar set by calling applyStatusBar with true and
 * white.
 */
package com.melnelix.z92waiyu.base;

import android.graphics.Color;

/**
 * 白色状态栏的页面：状态栏透明，文字深色，导航栏白色
 */
public abstract class BaseWhiteStatusActivity extends BaseActivity {

    @Override
    protected void initStatusBar() {
        applyStatusBar(true, Color.WHITE);
    }
}

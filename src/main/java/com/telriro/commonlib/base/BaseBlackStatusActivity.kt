/*
 * Activity base that makes the status bar translucent and, on API 23 and up, transparent with a
 * black navigation bar. It then passes false to the status-bar text helpers.
 */
package com.telriro.commonlib.base

import android.graphics.Color
import android.os.Build
import statusbar.WindowUtils
import com.melnelix.z92waiyu.utils.StatusBarUtil

abstract class BaseBlackStatusActivity : BaseActivity() {

    override fun initWindow() {
        super.initWindow()
        WindowUtils.setTranslucentStatus(this, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.BLACK
            // 依次尝试设置状态栏字体颜色
            if (!StatusBarUtil.setStatusBarDarkMode(false, this)
                && !StatusBarUtil.FlymeSetStatusBarLightMode(window, false)
            ) {
                // Reached only when both earlier helpers return false; its result is ignored.
                StatusBarUtil.setAndroidMStatusDarkMode(false, this)
            }
        }
    }
}

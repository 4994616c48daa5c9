/*
 * Base for the styles of the one-click login auth page. A subclass builds its page in
 * configAuthPage using mContext and mAuthHelper. mScreenWidthDp and mScreenHeightDp stay 0 until
 * updateScreenSize runs. init in the companion object maps a type number to a subclass.
 */
package com.melnelix.z92waiyu.registerOrLogin.config

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.melnelix.z92waiyu.utils.DensityUtil

/**
 * @描述 一键登录授权页样式的基类：子类在 configAuthPage 里配置授权页，
 * 尺寸以 updateScreenSize 算出的屏幕宽高（dp）为准。
 */
abstract class BaseUIConfig(activity: Activity, authHelper: PhoneNumberAuthHelper) {
    protected val mContext: Activity = activity
    protected val mAuthHelper: PhoneNumberAuthHelper = authHelper
    protected var mScreenWidthDp = 0
    protected var mScreenHeightDp = 0

    abstract fun configAuthPage()

    /**
     * 按授权页的方向算屏幕宽高（dp）：横屏时宽取长边；SCREEN_ORIENTATION_BEHIND 跟随当前界面的方向。
     */
    protected fun updateScreenSize(authPageScreenOrientation: Int) {
        val metrics = mContext.resources.displayMetrics
        // Pixels are divided by density and truncated. For example, 1080x2340 px at density 3.0
        // gives a short side of 360 and a long side of 780.
        val shortSide = (minOf(metrics.widthPixels, metrics.heightPixels) / metrics.density).toInt()
        val longSide = (maxOf(metrics.widthPixels, metrics.heightPixels) / metrics.density).toInt()
        // Any other orientation, portrait ones included, is treated as portrait.
        val landscape = when (authPageScreenOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND ->
                mContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> true
            else -> false
        }
        // Width and height come from the sorted sides rather than from widthPixels and
        // heightPixels. Except for BEHIND, the result therefore does not depend on how the
        // activity is rotated at the moment.
        mScreenWidthDp = if (landscape) longSide else shortSide
        mScreenHeightDp = if (landscape) shortSide else longSide
    }

    /**
     * “切换到其他方式”按钮，放在授权页主体中距顶部 marginTopDp 处，水平居中。
     */
    protected fun initSwitchView(marginTopDp: Int): View {
        val switchView = TextView(mContext)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 50f))
        params.setMargins(0, DensityUtil.dip2px(mContext, marginTopDp.toFloat()), 0, 0)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        switchView.layoutParams = params
        switchView.gravity = Gravity.CENTER
        switchView.text = "切换到其他方式"
        switchView.setTextColor(Color.parseColor("#333333"))
        switchView.textSize = 13f
        return switchView
    }

    companion object {
        /** type：0 全屏竖屏，1 窗口竖屏，2 底部弹窗；其它值没有样式 */
        fun init(type: Int, activity: Activity?, authHelper: PhoneNumberAuthHelper?): BaseUIConfig? {
            return when (type) {
                0 -> FullPortConfig(activity, authHelper)
                // Types 1 and 2 assert that activity and helper are non-null and throw on null.
                // Type 0 passes them through as nullable.
                1 -> DialogPortConfig(activity!!, authHelper!!)
                2 -> DialogBottomConfig(activity!!, authHelper!!)
                else -> null
            }
        }
    }
}

/*
 * LinearSmoothScroller that centres the target view in the RecyclerView and gives each scroll a
 * fixed cost of 0.03 ms per pixel of distance.
 */
package com.telriro.commonlib.view.customView

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class MyLinearSmoothScroller protected constructor(context: Context) : LinearSmoothScroller(context) {
    // 修改这个值可以控制滑动的速度，数值越大滑动越慢
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return 12f / displayMetrics.densityDpi
    }

    /**
     * Example: dx of -1000 gives ceil(30.0), so the scroll takes 30 ms.
     */
    override fun calculateTimeForScrolling(dx: Int): Int {
        // 这里的0.03表示每个像素滑动时间,数值越小滑动越快
        return Math.ceil((Math.abs(dx) * 0.03f).toDouble()).toInt()
    }

    override fun getVerticalSnapPreference(): Int {
        // 对齐到起始位置
        return SNAP_TO_START
    }

    // 让目标 View 滚动到容器中间
    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        // Example: box 0..1000 and view 200..300 give 500 - 250 = 250, which moves the view's
        // centre onto the box's centre.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }
}

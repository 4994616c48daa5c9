/*
 * Window adjustments for an Activity, covering background alpha and the translucent status bar
 * flag, each done as a read-modify-write of window.attributes, plus an object that forwards to
 * them.
 */
package statusbar

import android.app.Activity
import android.content.Context
import android.view.WindowManager

fun Context.setBackgroundAlpha(bgAlpha: Float) {
    // A Context that is not an Activity is ignored, and WindowUtils also skips a null context.
    if (this is Activity) {
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }
}

fun Activity.setTranslucentStatus(on: Boolean) {
    val win = window
    val winParams = win.attributes
    val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
    if (on) {
        winParams.flags = winParams.flags or bits
    } else {
        winParams.flags = winParams.flags and bits.inv()
    }
    win.attributes = winParams
}

/**
 * 以 WindowUtils.xxx(activity, ...) 方式调用上面的扩展函数
 */
object WindowUtils {
    fun setTranslucentStatus(activity: Activity, on: Boolean) = activity.setTranslucentStatus(on)

    fun setBackgroundAlpha(context: Context?, bgAlpha: Float) {
        context?.setBackgroundAlpha(bgAlpha)
    }
}

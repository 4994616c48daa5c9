/*
 * View and Context extension helpers, plus an object that exposes the same calls as static-style
 * functions taking the target as their first argument.
 */
package statusbar

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

fun Context.getColor(@ColorRes colorRes: Int): Int =
    ResourcesCompat.getColor(resources, colorRes, null)

/**
 * 指定view的宽度
 */
fun View.setWidth(width: Int) {
    // A view that has no layout params yet is left untouched; reassigning the params makes the
    // view lay itself out again.
    val layoutParams = this.layoutParams ?: return
    layoutParams.width = width
    this.layoutParams = layoutParams
}

fun View.setVisible(value: Boolean) {
    visibility = if (value) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

/**
 * 以 ViewUtils.xxx(view, ...) 方式调用上面的扩展函数
 */
object ViewUtils {
    fun getColor(context: Context, @ColorRes colorRes: Int): Int = context.getColor(colorRes)

    fun setWidth(view: View, width: Int) = view.setWidth(width)

    fun setVisible(view: View, value: Boolean) = view.setVisible(value)
}

package popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import statusbar.WindowUtils

/**
 * Popup built from one layout. A subclass calls initPopup() once its own fields are set, because it
 * runs the hooks: getLayoutId, then initView on the inflated view, initData and initListener.
 * Width and height are WRAP_CONTENT unless initView sets them.
 */
abstract class BasePopup(private val mContext: Context) : PopupWindow(mContext) {

    fun initPopup() {
        val rootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null)
        contentView = rootView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        initView(rootView)
        initData()
        initListener()
    }

    fun getContext(): Context {
        return mContext
    }

    /**
     * Shows the popup in the middle of the anchor's window; dim darkens the window behind it to 0.7
     * (the subclass's dismiss listener sets it back).
     */
    fun show(anchor: View, dim: Boolean) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0)
        if (dim) {
            WindowUtils.setBackgroundAlpha(mContext, 0.7f)
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(rootView: View?)

    abstract fun initData()

    abstract fun initListener()
}

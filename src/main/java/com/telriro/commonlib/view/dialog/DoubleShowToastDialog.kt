/*
 * Shows a confirm/cancel dialog filled from the same argument keys as the update prompt, with the
 * window widened to about four fifths of the screen. Arguments are read in onCreate, the layout is
 * inflated in onCreateView, the window is sized in onStart, and setData in onActivityCreated fills
 * the views and binds both buttons. Here both buttons are always shown, and each one dismisses the
 * dialog before running its optional callback.
 */
package com.telriro.commonlib.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.telriro.commonlib.R
import kotlinx.android.synthetic.main.dialog_double_show.*
import com.melnelix.z92waiyu.utils.ScreenUtils

class DoubleShowToastDialog : DialogFragment() {

    private var cancelable: Boolean = true
    private var title: String? = null//标题
    private var content: String? = null//内容
    private var leftBtnText: String? = null//左边按钮
    private var rightBtnText: String? = null//右边按钮
    var leftClickListener: (() -> Unit)? = null
    var rightClickListener: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        args?.let {
            cancelable = it.getBoolean("cancelAble", true)
            title = it.getString("title", "")
            content = it.getString("content", "")
            leftBtnText = it.getString("leftBtnText", "")
            rightBtnText = it.getString("rightBtnText", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_double_show, container)
    }


    override fun onStart() {
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 宽度设置为屏幕的4/5再加20
            val width = ScreenUtils.getScreenWidth() / 5 * 4 + 20
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setData()
    }

    fun setData() {
        // This is applied once the view exists; with false, a back press no longer cancels the
        // dialog.
        isCancelable = cancelable

        if (!TextUtils.isEmpty(title)) {
            tv_title.text = title
            tv_title.visibility = View.VISIBLE
        } else {
            tv_title.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(content)) {
            tv_content.text = content
            tv_content.visibility = View.VISIBLE
        } else {
            tv_content.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            tv_ok?.let {
                it.text = rightBtnText
            }
        }
        if (!TextUtils.isEmpty(leftBtnText)) {
            tv_cancel?.let {
                it.text = leftBtnText
            }
        }

        tv_cancel.setOnClickListener {
            // dismiss() runs before the callback, so a callback that opens another dialog does so
            // while this one is already closing.
            dismiss()
            leftClickListener?.invoke()
        }
        tv_ok.setOnClickListener {
            dismiss()
            rightClickListener?.invoke()
        }
    }
}

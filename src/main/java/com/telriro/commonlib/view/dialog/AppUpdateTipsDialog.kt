/*
 * Shows a two-button update prompt whose title, message, button labels and cancelability come from
 * the fragment's arguments bundle. onCreate copies the arguments into fields, onCreateView
 * inflates the layout without a title bar, onStart sizes the window, and onActivityCreated calls
 * setData to push the fields into the views and wire the taps. The two click callbacks are public
 * fields that the caller assigns before showing the dialog, and neither click handler calls
 * dismiss(), so closing is left to the callback. When cancelable is false the left-side views are
 * hidden and the left callback is never wired.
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
import kotlinx.android.synthetic.main.dialog_update_tips.*
import statusbar.ViewUtils
import com.melnelix.z92waiyu.utils.ScreenUtils

class AppUpdateTipsDialog : DialogFragment() {

    private var cancelable: Boolean = true//是否可以取消
    private var title: String? = null//标题
    private var content: String? = null//内容
    private var leftBtnText: String? = null//左边按钮
    private var rightBtnText: String? = null//右边按钮
    var leftClickListener: (() -> Unit?)? = null
    var rightClickListener: (() -> Unit?)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        args?.let {
            // Keys missing from the bundle fall back to true or the empty string, and with no
            // bundle at all the field defaults stay, so a blank title or message later hides its
            // view.
            cancelable = it.getBoolean("cancelAble", true)
            title = it.getString("title", "")
            content = it.getString("content", "")
            leftBtnText = it.getString("leftBtnText", "")
            rightBtnText = it.getString("rightBtnText", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touching outside never closes this dialog, whatever cancelable holds; cancelable only
        // decides, through isCancelable in setData, whether a back press can cancel it.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_update_tips, container)
    }


    override fun onStart() {
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 宽度设置为屏幕的2/3再加20
            val width = ScreenUtils.getScreenWidth() / 3 * 2 + 20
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
        if (cancelable) {
            // The left callback is bound to tv_no, while tv_cancel only receives the label text
            // and the visibility change.
            tv_no?.setOnClickListener {
                leftClickListener?.invoke()
            }
            tv_cancel?.let {
                ViewUtils.setVisible(it, true)
            }
            tv_no?.let {
                ViewUtils.setVisible(it, true)
            }
        } else {
            tv_cancel?.let {
                ViewUtils.setVisible(it, false)
            }
            tv_no?.let {
                ViewUtils.setVisible(it, false)
            }

        }
        // The right callback is bound whether or not the dialog is cancelable, and the tap leaves
        // the dialog open unless the callback closes it.
        tv_ok.setOnClickListener {
            rightClickListener?.invoke()
        }
    }
}

/*
 * Shows a one-button notice dialog whose title, message, button label and cancelability come from
 * an arguments bundle, usually built by newInstance. onCreate reads the bundle, onStart sizes the
 * window to about two thirds of the screen, and setData in onActivityCreated fills the views and
 * binds the button. The confirm callback is stored through setConfirmListener and runs after the
 * dialog has been dismissed.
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
import kotlinx.android.synthetic.main.dialog_single_show.*
import com.melnelix.z92waiyu.utils.ScreenUtils

class SingleShowToastDialog : DialogFragment() {

    private var cancelable: Boolean = true
    private var title: String? = null//标题
    private var content: String? = null//内容
    private var btnText: String? = null//按钮
    private var confirmListener: (() -> Unit?)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        args?.let {
            cancelable = it.getBoolean("cancelAble", true)
            title = it.getString("title", "")
            content = it.getString("content", "")
            btnText = it.getString("btnText", "")
        }
    }

    companion object {

        // 依次为标题、内容、按钮文字
        fun newInstance(cancelAble: Boolean, vararg values: String?):
                SingleShowToastDialog {
            val argsDialog = SingleShowToastDialog()
            val bundle = Bundle()
            bundle.putBoolean("cancelAble", cancelAble)
            // Values map by position: values[0] is the title, values[1] the message and values[2]
            // the button label. Extra values are ignored, and a missing one leaves its key out, so
            // onCreate reads the empty default; a null value also reads back as that default.
            for (index in values.indices) {
                when ( index) {
                    0 -> {
                        bundle.putString("title", values[0])
                    }
                    1->{
                        bundle.putString("content", values[1])
                    }
                    2->{
                        bundle.putString("btnText", values[2])
                    }
                }
            }
            argsDialog.arguments = bundle
            return argsDialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_single_show, container)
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
            // Visibility is toggled on scroll_content rather than on tv_content itself, so an
            // empty message hides scroll_content as a whole.
            scroll_content.visibility = View.VISIBLE
        } else {
            scroll_content.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(btnText)) {
            // With an empty label, the button keeps the text from the layout.
            tv_ok.text = btnText
        }
        tv_ok.setOnClickListener {
            // Because dismiss() comes first, the callback runs while the dialog is already
            // closing; with no listener set, the tap only closes the dialog.
            dismiss()
            confirmListener?.invoke()
        }

    }

    fun setConfirmListener(block: () -> Unit) {
        this.confirmListener = block
    }
}

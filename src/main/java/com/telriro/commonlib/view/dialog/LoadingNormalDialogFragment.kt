/*
 * Shows a loading dialog that runs a looping animation on iv while the fragment is started and
 * stops it in onStop. Two constructor flags set whether the dialog can be cancelled and whether it
 * shows a text label. The no-content mode uses a transparent panel, hides the label and dims the
 * screen fully, while the other mode uses a dark rounded panel with a 0.3 dim. Text can be pushed
 * at any time through setContent; before the view exists it is only stored, and setData applies it
 * when onActivityCreated runs.
 */
package com.telriro.commonlib.view.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.fragment.app.DialogFragment
import com.telriro.commonlib.R
import kotlinx.android.synthetic.main.fragment_loading_normal.*

class LoadingNormalDialogFragment(private var cancel: Boolean = true,
                                  private var isNoContent: Boolean = false) : DialogFragment() {
    // Holds the last text given to setContent, so setData can apply it once the view exists.
    private var content: String? = null//内容

    // Called from setNoContent and setData. The view lookups are null-checked, so a call before the view
    // exists changes nothing on screen.
    fun updateBackgroundStyle() {
        if (isNoContent) {
            // 设置透明背景
            ll_parent?.setBackgroundColor(Color.parseColor("#00000000"))
            tv?.visibility = View.GONE
        } else {
            // 设置半透明黑色背景
            ll_parent?.setBackgroundResource(R.drawable.bg_radius10_black_trans80)
            tv?.visibility = View.VISIBLE
        }
    }

    fun setNoContent(isNoContent: Boolean) {
        // An unchanged flag is skipped to avoid resetting the background again; a change made
        // before the view exists only updates the field, and setData applies it later.
        if (this.isNoContent == isNoContent) return // 如果状态未变，不处理
        this.isNoContent = isNoContent
        updateBackgroundStyle()
    }

    fun startLoadingAnimation() {
        // The animation is loaded fresh on each onStart, so restarting the fragment begins it
        // anew, and the linear interpolator keeps its speed even through each loop.
        val animation = AnimationUtils.loadAnimation(context, R.anim.video_loading)
        animation?.let {
            animation.interpolator = LinearInterpolator()
        }
        iv?.startAnimation(animation)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = cancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.fragment_loading_normal, container)
    }


    override fun onStart() {
        if (dialog != null &&dialog!!.window != null) {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog?.window?.let { window ->
            val params = window.attributes
            // dimAmount ranges from 0 to 1: 1.0 blacks out what is behind the dialog when there is
            // no label, while 0.3 leaves it visible. FLAG_DIM_BEHIND must be set for either value
            // to take effect.
            params.dimAmount = if (isNoContent) 1.0f else 0.3f
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window.attributes = params
        }
        super.onStart()
        startLoadingAnimation()
    }

    override fun onStop() {
        super.onStop()
        stopLoadingAnimation()
    }

    fun setContent(content: String?) {
        this.content = content
        // A null argument clears the stored text but leaves the label showing its previous value.
        this.content?.let {
            tv?.text = it
        }
    }

    @SuppressLint("WrongConstant")
    fun setData() {
        updateBackgroundStyle()
        // An empty stored text leaves the layout's own label text in place.
        if (!TextUtils.isEmpty(content)) {
            tv?.text = content
        }
    }

    fun stopLoadingAnimation() {
        iv?.clearAnimation()
    }
}

/*
 * Builds and shows a fullscreen confirmation dialog with a title, a message, an optional icon and
 * two text buttons. Builder holds every setting. Its create() inflates the layout, pads the
 * background from the screen width, fills each view only for values that were set, and routes
 * clicks to the stored listeners. The companion show() chains the setters and calls
 * Builder.show(), which does nothing when create() returns null. Builder's view fields stay null
 * until create() runs, so setTitle and setContent called earlier only store values, while later
 * calls also update the latest dialog's views.
 */
package app.imagepicker.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.lzy.imagepicker.R
import com.melnelix.z92waiyu.utils.DensityUtil

@SuppressLint("WrongConstant")
class DoubleChoiceDialog2(context: Context, theme: Int) : Dialog(context, theme) {
    /**
     * Every dialog built by Builder gets a transparent status bar and a keyboard that starts
     * hidden and resizes the layout when it opens; each step is guarded because window is
     * nullable.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏颜色修改为透明
        if (window != null) {
            window!!.statusBarColor = Color.TRANSPARENT
        }
        // 键盘默认隐藏，弹出时调整布局大小
        if (window != null) {
            window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }
    }

    /**
     * Each create() call builds a new dialog from the current settings and points the view fields
     * at that dialog's views, so the view fields only ever track the latest dialog.
     */
    class Builder(@JvmField var context: Context?) {
        @JvmField var contentView: TextView? = null
        @JvmField var titleView: TextView? = null
        @JvmField var iconView: ImageView? = null
        @JvmField var cancelView: TextView? = null
        @JvmField var okView: TextView? = null
        @JvmField var content: String? = null
        @JvmField var title: String? = null
        @JvmField var okText: String? = null
        @JvmField var cancelText: String? = null
        @JvmField var okListener: DialogInterface.OnClickListener? = null
        @JvmField var cancelListener: DialogInterface.OnClickListener? = null
        @JvmField var dismissListener: DialogInterface.OnClickListener? = null
        @JvmField var cancelable = true
        @JvmField var iconRes: Int
        @JvmField var iconBgRes: Int

        /**
         * -1 means no icon and no background, and create() leaves iconView as the layout defines
         * it for either field left at -1.
         */
        init {
            iconBgRes = -1
            iconRes = iconBgRes
        }

        /**
         * Passes BUTTON_POSITIVE as which and does not dismiss, so closing the dialog after OK is
         * up to okListener; onCancelClick does the same with BUTTON_NEGATIVE.
         */
        private fun onOkClick(dialog: DoubleChoiceDialog2, view: View) {
            okListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }

        private fun onCancelClick(dialog: DoubleChoiceDialog2, view: View) {
            cancelListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }

        /**
         * Reports the dismiss through an OnClickListener with which = 0, a value none of the
         * DialogInterface BUTTON_ constants use.
         */
        private fun onDismiss(di: DialogInterface) {
            dismissListener?.onClick(di, 0)
        }

        private fun dismissDialog(dialog: DoubleChoiceDialog2, view: View) {
            dialog.dismiss()
        }

        fun create(): DoubleChoiceDialog2? {
            if (context == null) {
                return null
            }
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // instantiate the dialog with the custom Theme
            val dialog = DoubleChoiceDialog2(
                context!!, R.style.ImgPk_Dialog_Fullscreen
            )
            val layout: View = inflater.inflate(R.layout.imgpk_dialog_double_choice_layout, null)
            val llBg : View = layout.findViewById(R.id.ll_bg)!!;

            val screenWidth: Int = getScreenWidth(context!!)
            // Side padding is in raw pixels: a 1080 px screen gives (1080 - 360 * 2 - 30) / 2 =
            // 165 on each side, leaving 750 px, and a width of -1 gives -15. Only the top padding
            // of 38 is converted from dp.
            val sidePadding: Int = ((screenWidth - (screenWidth / 3) * 2 - 15 * 2) / 2)
            llBg.setPaddingRelative(sidePadding, DensityUtil.dip2px(context!!, 38f), sidePadding, 0)


            contentView = layout.findViewById(R.id.tv_content)
            titleView = layout.findViewById(R.id.tv_title)
            iconView = layout.findViewById(R.id.iv_icon)

            // The layout fills the fullscreen dialog.
            dialog.setContentView(layout, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            // set the confirm button
            okView = layout.findViewById(R.id.tv_ok)
            // Text and click handler are applied only when okText is non-null, so a listener
            // passed with null text is never attached and the layout's own text stays; the cancel
            // button follows the same rule.
            if (okText != null) {
                okView?.text = okText
                if (okListener != null) {
                    okView?.setOnClickListener { v: View -> onOkClick(dialog, v) }
                }
            }
            // set the cancel button
            cancelView = layout.findViewById(R.id.tv_cancel)
            if (cancelText != null) {
                cancelView?.text = cancelText
                if (cancelListener != null) {
                    cancelView?.setOnClickListener { v: View -> onCancelClick(dialog, v) }
                }
            }
            // Any non-null content is shown, even an empty string, whereas the title below needs
            // non-empty text; neither view is hidden here when its value is missing.
            if (content != null) {
                contentView?.text = content
                contentView?.visibility = TextView.VISIBLE
            }
            if (!TextUtils.isEmpty(title)) {
                titleView?.text = title
                titleView?.visibility = TextView.VISIBLE
            }
            if (iconRes != -1) {
                iconView?.setImageResource(iconRes)
            }
            if (iconBgRes != -1) {
                iconView?.setBackgroundResource(iconBgRes)
            }
            // When cancelable, a tap on the ll_bg background dismisses the dialog; giving
            // fl_content a null listener still marks it clickable, so taps inside the content are
            // consumed there and never reach ll_bg.
            if (cancelable) {
                layout.findViewById<View>(R.id.ll_bg)!!
                    .setOnClickListener { v: View -> dismissDialog(dialog, v) }

                // 空点击防穿透
                layout.findViewById<View>(R.id.fl_content)!!.setOnClickListener(null)
            }
            // Fires for any dismissal, whether by background tap, by the back key when cancelable,
            // or by a listener calling dismiss().
            if (dismissListener != null) {
                dialog.setOnDismissListener { di: DialogInterface -> onDismiss(di) }
            }
            dialog.setCancelable(cancelable)
            return dialog
        }

        /**
         * Before create() this only stores content; after create() it also updates that dialog's
         * view, hiding it with GONE for null or empty text, which create() itself never does.
         */
        fun setContent(content: String?): Builder {
            this.content = content
            if (contentView != null) {
                if (TextUtils.isEmpty(content)) {
                    contentView!!.visibility = TextView.GONE
                } else {
                    contentView!!.text = content
                    contentView!!.visibility = TextView.VISIBLE
                }
            }
            return this
        }

        fun setCancelButton(
            cancelText: String?,
            cancelListener: DialogInterface.OnClickListener?
        ): Builder {
            this.cancelText = cancelText
            this.cancelListener = cancelListener
            return this
        }

        fun setOkButton(
            okText: String?,
            okListener: DialogInterface.OnClickListener?
        ): Builder {
            this.okText = okText
            this.okListener = okListener
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            if (titleView != null) {
                if (TextUtils.isEmpty(title)) {
                    titleView!!.visibility = TextView.GONE
                } else {
                    titleView!!.text = title
                    titleView!!.visibility = TextView.VISIBLE
                }
            }
            return this
        }

        fun show() {
            val dialog = create()
            dialog?.show()
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }
    }

    companion object {
        @JvmStatic
        fun show(
            context: Context,
            title: String?,
            content: String?,
            cancelText: String?,
            okText: String?,
            okListener: DialogInterface.OnClickListener?,
            cancelListener: DialogInterface.OnClickListener?,
            cancelable: Boolean?
        ) {
            // A null cancelable throws at the !! in the chain below before any dialog is built.
            val builder = Builder(context)
            builder.setTitle(title)
                .setContent(content)
                .setCancelable(cancelable!!)
                .setCancelButton(cancelText, cancelListener)
                .setOkButton(okText, okListener)
            builder.show()
        }

        @JvmStatic
        fun getScreenWidth(context: Context): Int {
            // Returns -1 when no WindowManager is available; otherwise returns the width of the
            // display's real size, which does not subtract the system bars.
            val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                ?: return -1
            val outPoint = Point()
            wm.defaultDisplay.getRealSize(outPoint)
            return outPoint.x
        }
    }
}

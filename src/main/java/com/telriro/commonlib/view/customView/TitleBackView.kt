/*
 * Builds a title bar by inflating the my_sub_page_title layout into itself during construction. It
 * then applies the title text, background removal, white styling and back icon read from XML
 * attributes. The inner views are looked up lazily, so every accessor relies on the inflate in
 * init having run first. After XML inflation, the first child declared in XML replaces the text
 * title inside the custom-content container. The whiteText flag records the current light or dark
 * styling. setTheme uses it to skip work when the requested style is already applied, while
 * setWhite changes only the flag.
 */
package com.telriro.commonlib.view.customView

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.telriro.commonlib.R
import statusbar.ViewUtils

class TitleBackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * 对应布局的标题图标（返回）
     */
    private val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }

    /**
     * 对应布局的标题
     */
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }

    /**
     * 对应布局的标题行右侧按钮
     */
    private val rlBtn by lazy { findViewById<RelativeLayout>(R.id.rl_btn) }

    /**
     * 对应布局整个标题根布局
     */
    private val pgLlTitle by lazy { findViewById<LinearLayout>(R.id.pg_ll_title) }

    /**
     * 对应布局中放置自定义标题内容的容器
     */
    private val llIncludeParent by lazy { findViewById<LinearLayout>(R.id.ll_include_parent) }
    
    /**
     * 文字是否为白色（主要使用于标题为白色，背景为透明）
     */
    private var whiteText = false

    /**
     * Child 0 is the layout inflated in init, so index 1 is the first child written inside this
     * view in XML. Only that child is moved; any later ones stay where they are.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (super.getChildCount() > 1) {
            val childCount = this.childCount
            for (i in 0 until childCount) {
                val view = getChildAt(i)
                when (i) {
                    1 -> {
                        super.removeView(view)
                        this.llIncludeParent.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                        tvTitle.visibility = View.GONE
                        llIncludeParent.visibility = View.VISIBLE
                        // Returning right after the removal means the loop never reads indices
                        // that shifted when the child was removed.
                        return
                    }
                }
            }
        }
    }

    init {
        // Must come before any lazy view lookup, because findViewById only finds the ids once this
        // layout is attached.
        inflate(context, R.layout.my_sub_page_title, this)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBackView)
            val title = typedArray.getString(R.styleable.TitleBackView_title_name)
            val returnImg = typedArray.getResourceId(R.styleable.TitleBackView_return_img, -1)
            whiteText = typedArray.getBoolean(R.styleable.TitleBackView_white_text, false)
            val noBg = typedArray.getBoolean(R.styleable.TitleBackView_no_bg, false)
            typedArray.recycle()
            if (!TextUtils.isEmpty(title)) {
                tvTitle.text = title
            }
            if (noBg) {
                pgLlTitle.background = null
            }
            // White styling also clears the background, so the white text sits on whatever is
            // behind the bar.
            if (whiteText) {
                pgLlTitle.background = null
                ivBack.setImageResource(R.mipmap.sk_ic_return_white)
                tvTitle.setTextColor(ViewUtils.getColor(context, R.color.white))
            }
            // This runs after the white-text step, so a custom return_img wins over the white back
            // icon.
            if (returnImg != -1) {
                ivBack.setImageResource(returnImg)
            }

        }
        // The default back action requires the view's context to be an Activity.
        // setBackClickListener replaces this listener.
        ivBack.setOnClickListener { (this.context as Activity).onBackPressed() }
    }

    /**
     * Example: while whiteText is false, setTheme(false) returns at once; setTheme(true) clears
     * the background, swaps in the white icon and white text, then records true.
     */
    fun setTheme(isWhite: Boolean){
        if(isWhite){
            if(whiteText){
                return
            }
            pgLlTitle.background = null
            ivBack.setImageResource(R.mipmap.sk_ic_return_white)
            tvTitle.setTextColor(ViewUtils.getColor(context, R.color.white))
        }else{
            if(!whiteText){
                return
            }
            pgLlTitle.setBackgroundColor(ViewUtils.getColor(context, R.color.white))
            ivBack.setImageResource(R.mipmap.cl_icon_return_black)
            tvTitle.setTextColor(ViewUtils.getColor(context, R.color.black_383C50))
        }
        // This line is reached only when the style actually switched, because both branches return
        // early when the flag already matches.
        this.whiteText = isWhite
    }

    /**
     * 设置标题文本
     */
    fun setTitle(title: String?) {
        if (title != null) {
            tvTitle.text = title
        }
    }

    /**
     * 设置标题文本（富文本）
     */
    fun setTitle(title: Spannable) {
        tvTitle.text = title
    }

    /**
     * 获取标题栏右边控件容器以便获取设置
     */
    fun getRightView(): RelativeLayout? {
        return rlBtn
    }

    /**
     * 获取标题文字
     */
     fun getTitle(): String? {
        return tvTitle.text.toString() ?: ""
    }

    /**
     * 获取标题控件
     */
     fun getTitleView(): TextView {
        return tvTitle
    }

    /**
     * 绑定返回键点击事件
     */
    fun setBackClickListener(listener: () -> Unit) {
        ivBack.setOnClickListener(){
            listener()
        }
    }

    /**
     * 自定义返回键
     */
     fun setReturnImg(img: Int) {
        ivBack.setImageResource(img)
    }

    /**
     * Updates only the flag without restyling, which changes whether the next setTheme call
     * returns early.
     */
    fun setWhite(isWhite: Boolean){
        this.whiteText = isWhite
    }
}

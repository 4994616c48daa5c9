/*
 * NestedScrollView whose height is capped by maxHeight. The cap is read from mhsv_max_height,
 * falls back to 335.dpToPx() when that attribute is absent, and can later be changed through
 * setMaxHeight.
 */
package com.telriro.commonlib.view.customView

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.telriro.commonlib.R
import statusbar.dpToPx

/**
 * desc   : 有高度限制的 ScrollView
 * 默认335dp
 * 可修改 mhsv_max_height = 210dp 来进行限制
 */
class MaxHeightScrollView : NestedScrollView {

    private var maxHeight = 335.dpToPx()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MaxHeightScrollView)
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightScrollView_mhsv_max_height, 335.dpToPx())
            typedArray.recycle()
        }
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is replaced rather than combined, so with an EXACTLY 100px
        // parent spec and an 880px cap the view still measures as AT_MOST 880px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }

}

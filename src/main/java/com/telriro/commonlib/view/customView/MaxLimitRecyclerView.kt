/*
 * RecyclerView that clamps its measured height to limit_maxHeight from XML. The attributes are
 * read once, during construction. onMeasure lets RecyclerView measure normally, then, when the
 * limit is zero or more, replaces only the height with the limit if the measured height is larger.
 * The default limit of -1 leaves measurement untouched.
 */
package com.telriro.commonlib.view.customView

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.telriro.commonlib.R

/**
 * desc   : 可以设置 maxHeight 的 RecyclerView
 */
class MaxLimitRecyclerView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context!!, attrs, defStyle) {
    // -1 表示不限制高度
    private var maxHeightLimit = -1
    private var maxWidthLimit = 0

    init {
        readAttributes(attrs)
    }

    @SuppressLint("ResourceType")
    private fun readAttributes(attrs: AttributeSet?) {
        if (context == null || attrs == null) return

        var typedArray: TypedArray? = null

        // If reading the attributes fails, the exception is printed and the defaults are kept; the
        // TypedArray is recycled in finally either way.
        try {
            typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.MaxLimitRecyclerView
            )
            if (typedArray.hasValue(R.styleable.MaxLimitRecyclerView_limit_maxHeight)) {
                maxHeightLimit = typedArray.getDimensionPixelOffset(
                    R.styleable.MaxLimitRecyclerView_limit_maxHeight,
                    -1
                )
            }
            if (typedArray.hasValue(R.styleable.MaxLimitRecyclerView_limit_maxWidth)) {
                maxWidthLimit = typedArray.getDimensionPixelOffset(
                    R.styleable.MaxLimitRecyclerView_limit_maxWidth, -1
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            typedArray?.recycle()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)

        if (maxHeightLimit >= 0 ) {
            var height = measuredHeight
            var width = measuredWidth

            // Example: a measured height of 900px with a 600px limit gives 600px, while 400px
            // stays 400px; the width always stays as measured.
            if (measuredHeight > maxHeightLimit) {
                height = maxHeightLimit
            }

            setMeasuredDimension(width, height)
        }
    }
}

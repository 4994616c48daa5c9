/*
 * Draws a level meter as up to ten evenly spaced filled bars, one bar per unit of volume, with a
 * single anti-aliased fill paint. The orientation value picks the direction: 1 left to right, 2
 * top to bottom, 3 right to left, and 4 (the default) bottom to top. setVolume and setColor redraw
 * at once. setOrientation only stores the value, so the change appears on the next redraw.
 */
package com.telriro.commonlib.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.telriro.commonlib.R

class VolumeProgressView : View {
    private var width = 0
    private var height = 0

    /**
     * 画笔对象
     */
    private var paint: Paint? = null

    /**
     * 画笔颜色
     */
    private var color: Int = this.resources.getColor(R.color.mainColor)
    private var volume = 0
    private var orientation: Int = 4

    constructor(context: Context?) : super(context) {
        setRoundProgressAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setRoundProgressAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setRoundProgressAttributes(attrs)
    }

    private fun setRoundProgressAttributes(attrs: AttributeSet?) {
        paint = Paint()
        paint!!.color = color
        paint!!.isAntiAlias = true //设置画笔为抗锯齿
        paint!!.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Each draw reads the measured size, replacing whatever onMeasure or onSizeChanged stored.
        height = measuredHeight
        width = measuredWidth
        // A volume of zero or less draws nothing. Each step of i moves one tenth of the view's
        // length along the chosen axis.
        for (i in 1..volume) {
            if (orientation == 2) {
                // 从上往下排列
                val h = height / 10
                val h1 = h / 2
                val h2 = h * i
                // With height 200, h is 20 and h1 is 10, so bar 1 spans y 10 to 20 and bar 10
                // spans 190 to 200.
                canvas.drawRect(0f, (h2 - h1).toFloat(), width.toFloat(), h2.toFloat(), paint!!)
            } else if (orientation == 4) {
                // 从下往上排列
                val h = height / 10
                val h1 = h / 2
                // With height 200 and i = 1, h2 is 180, so the bar spans 180 to 190. Bar 10 lands
                // at 0 to 10.
                val h2: Int = this.height - i * h
                canvas.drawRect(0f, h2.toFloat(), this.width.toFloat(), (h2 + h1).toFloat(), paint!!)
            } else if (orientation == 3) {
                // 从右往左排列
                val w = width / 10
                val w1 = w / 3 // 条宽为 单个宽度 的 三分之一
                // With width 300, w is 30 and w1 is 10, so bar 1 spans x 270 to 280.
                val w2: Int = this.width - i * w
                canvas.drawRect(w2.toFloat(), 0f, (w2 + w1).toFloat(), this.height.toFloat(), paint!!)
            } else if (orientation == 1) {
                // 从左往右排列
                val w = width / 10
                val w1 = w / 3
                val w2 = w * i
                canvas.drawRect((w2 - w1).toFloat(), 0f, w2.toFloat(), height.toFloat(), paint!!)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        width = widthMeasureSpec
        height = heightMeasureSpec
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
    }

    @Synchronized
    fun setVolume(progress: Int) {
        volume = progress
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    fun setColor(color: Int) {
        this.color = color
        paint?.color = color
        invalidate()
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    companion object
}

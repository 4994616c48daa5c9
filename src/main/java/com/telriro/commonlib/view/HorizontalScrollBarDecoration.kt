/*
 * Draws a small horizontal scroll indicator centred at the bottom of a RecyclerView, over its
 * items, each time the list draws. A grey track of fixed length is drawn first. Then a shorter
 * coloured thumb is drawn, and its place along the track follows the list's horizontal scroll
 * offset. When the list cannot scroll, the thumb fills the whole track. Sizes come from dimension
 * resources, and new paints are created on every draw.
 */
package com.telriro.commonlib.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import com.telriro.commonlib.R
import statusbar.getDimenPixelSize

class HorizontalScrollBarDecoration : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val context = parent.context
        //线宽
        val strokeWidth = context.getDimenPixelSize(R.dimen.space_dp_3)
        //控件长度,滑动条长度
        val lineLen = context.getDimenPixelSize(R.dimen.space_dp_30)
        //滑动的短线长度
        val smallLineLen = context.getDimenPixelSize(R.dimen.space_dp_10)
        //底部空间
        val bottomSpace = context.getDimenPixelSize(R.dimen.space_dp_4)

        // Puts the line's centre one stroke width above the bottom edge, leaving room for the
        // stroke's half-width below it.
        val currY = parent.height - strokeWidth.toFloat()
        // Centres the track, so a 1080 px wide list with a 90 px track runs it from 495 to 585.
        val startX = (parent.width / 2 - lineLen / 2).toFloat()
        val endX = (startX + lineLen).toFloat()
        //绘制滑动进度条灰色背景
        val grayPaint = Paint()
        grayPaint.isAntiAlias = true
        grayPaint.color = Color.parseColor("#FFF5F6FA")
        grayPaint.strokeCap = Paint.Cap.ROUND //圆角
        grayPaint.strokeWidth = strokeWidth.toFloat() //线宽
        c.drawLine(startX, currY, endX, currY, grayPaint)

        val extent = parent.computeHorizontalScrollExtent()
        val range = parent.computeHorizontalScrollRange()
        val offset = parent.computeHorizontalScrollOffset()
        //水平方向的可滑动长度
        val horizontalScrollLen = (range - extent).toFloat()
        if (horizontalScrollLen > 0) {
            // The thumb travels the track length minus its own length. With a 90 px track, a 30 px
            // thumb and offset 500 out of 1000 scrollable, its start is 30 px along.
            val currentSta = (lineLen - smallLineLen) * (offset / horizontalScrollLen)
            val startX2 = startX + currentSta
            val endX2 = startX + smallLineLen + currentSta
            //绘制滑动指示条
            val smallPaint = Paint()
            smallPaint.color = Color.parseColor("#FFFF2F90")
            smallPaint.isAntiAlias = true
            smallPaint.strokeCap = Paint.Cap.ROUND //圆角
            smallPaint.strokeWidth = strokeWidth.toFloat() //线宽
            c.drawLine(startX2, currY, endX2, currY, smallPaint)
        } else {
            // There is nothing to scroll, so the thumb covers the whole track.
            val smallPaint = Paint()
            smallPaint.color = Color.parseColor("#FFFF2F90")
            smallPaint.isAntiAlias = true
            smallPaint.strokeCap = Paint.Cap.ROUND //圆角
            smallPaint.strokeWidth = strokeWidth.toFloat() //线宽
            c.drawLine(startX, currY, endX, currY, smallPaint)
        }
    }
}

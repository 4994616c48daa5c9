/*
 * Hooks a WebView's vertical drags into AndroidX nested scrolling. Each touch sequence starts a
 * vertical nested scroll on DOWN. Each MOVE delta goes to the parent before and after the
 * WebView's own share, and the nested scroll stops on UP, CANCEL or a second pointer. The
 * WebView's own touch handling receives a copy of each event, shifted by the parent's accumulated
 * window offset. Once the parent takes any movement, the WebView gets a single CANCEL until a move
 * arrives that the parent leaves alone. The view also acts as a nested parent for child views and
 * passes their vertical axis upward, and on SDK below 23 it is built from a context made with a
 * default Configuration.
 */
package com.telriro.commonlib.view.customView

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.core.view.MotionEventCompat
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import kotlin.math.max

class LollipopFixedWebView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(wrapContext(context), attrs, defStyleAttr), NestedScrollingChild {
    var mNestedParent: NestedScrollingParentHelper? = null
    // Set in initHelpers; every nested-scrolling override below dereferences it with !!.
    private var childHelper: NestedScrollingChildHelper? = null
    // Raw Y of the previous event, minus any window shift the parent caused, so the next MOVE's
    // delta is measured against the content rather than the moved view.
    private var lastY = 0
    // Sum of the parent's window shifts since the last DOWN, added to each copied event so the
    // WebView sees coordinates as if the view had not moved.
    private var nestedOffsetY = 0
    // True once a synthetic CANCEL has gone to the WebView during the current drag; cleared on
    // DOWN or when a move is handed back as a DOWN.
    private var cancelSent = false
    // Reused output arrays for the dispatch calls; index 1 holds the Y value, the window shift in
    // scrollOffset and the parent-consumed pixels in consumedOffset.
    private val scrollOffset = IntArray(2)
    private val consumedOffset = IntArray(2)

    init {
        initHelpers()
    }

    private fun initHelpers() {
        childHelper = NestedScrollingChildHelper(this)
        mNestedParent = NestedScrollingParentHelper(this)

        // Goes through the setNestedScrollingEnabled override, which writes to childHelper, so it
        // must run after the helper is created.
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        var result = false
        // A copy, so the offsets applied below change only what is handed to the WebView, not the
        // caller's event.
        val event = MotionEvent.obtain(motionEvent)
        val action = MotionEventCompat.getActionMasked(motionEvent)

        // Reset before the offset is applied, so a new gesture starts unshifted.
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0
        }

        val eventY = motionEvent.y.toInt()
        event.offsetLocation(0f,nestedOffsetY.toFloat())

        when (action) {
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up. Example: lastY 500 and eventY 480 give 20; if
                // the parent pre-consumes 8, then 12 remains for this view.
                var deltaY = lastY - eventY

                // try to dispatch preScroll to parent first
                if (dispatchNestedPreScroll(0, deltaY, consumedOffset, scrollOffset)) {
                    // adjust delta for what the parent consumed
                    deltaY -= consumedOffset[1]
                    // adjust this events, current and nested offsets
                    event.offsetLocation(0f, scrollOffset[1].toFloat())
                    nestedOffsetY += scrollOffset[1]
                }

                // scrollOffset[1] still holds the shift from the pre-scroll dispatch, so lastY is
                // taken in the coordinates the view had before that shift.
                val oldY = scrollY

                // and now update my scroll position
                lastY = eventY - scrollOffset[1]

                // newScrollY only splits deltaY into a consumed part and an unconsumed part for
                // the dispatch below; the scroll position itself changes only through
                // super.onTouchEvent. Example: scrollY 10 and deltaY -30 give newScrollY 0, so -10
                // is consumed and -20 is offered to the parent.
                val newScrollY = max(0, oldY + deltaY) // can't go negative
                val myUnconsumed = deltaY - (newScrollY - oldY)

                // try to dispatch any remaining amount to parent
                if (dispatchNestedScroll(0, newScrollY - oldY, 0, myUnconsumed, scrollOffset)) {
                    // subtract what the parent consumed from our "last" and "nested" position values
                    lastY -= scrollOffset[1]
                    event.offsetLocation(0f, scrollOffset[1].toFloat())
                    nestedOffsetY += scrollOffset[1]
                }

                // if the parent consumed or moved anything, send a single CANCEL to the WebView itself;
                // otherwise let the WebView handle the event
                if (consumedOffset[1] != 0 || scrollOffset[1] != 0) {
                    // Only one CANCEL goes out per stretch of parent-driven movement, so the
                    // WebView ends its own gesture once rather than on every move.
                    if (!cancelSent) {
                        cancelSent = true
                        // Built with zero times and coordinates, and recycled as soon as the
                        // WebView has handled it.
                        val cancelEvent = MotionEvent.obtain(0L, 0L,
                                MotionEvent.ACTION_CANCEL,
                                0f, 0f, 0)
                        super.onTouchEvent(cancelEvent)
                        cancelEvent.recycle()
                    }
                }else{
                    if (cancelSent) {
                        cancelSent = false
                        // After a CANCEL the WebView has no live gesture, so this move is
                        // delivered as a DOWN on the shifted copy to start a new one; its return
                        // value does not become the result.
                        event.action = MotionEvent.ACTION_DOWN
                        super.onTouchEvent(event)
                    } else {
                        result = super.onTouchEvent(event)
                    }
                }
            }
            // A second finger also ends the nested scroll, and the event still reaches the
            // WebView.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_DOWN -> {
                stopNestedScroll()
                result = super.onTouchEvent(event)
            }
            MotionEvent.ACTION_DOWN -> {
                lastY = eventY
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                // The original event is passed here; nestedOffsetY was just reset to 0, so it
                // carries the same coordinates as the copy.
                result = super.onTouchEvent(motionEvent)
                cancelSent = false
            }
        }
        event.recycle()
        return result
    }

    // Called when a child view starts a nested scroll with this view as its parent; only the
    // vertical part of the axes is passed upward through childHelper.
    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        mNestedParent!!.onNestedScrollAccepted(child, target, axes)
        // Dispatch up our nested parent
        childHelper!!.startNestedScroll(axes and ViewCompat.SCROLL_AXIS_VERTICAL)
    }

    override fun onStopNestedScroll(target: View) {
        super.onStopNestedScroll(target)
        mNestedParent!!.onStopNestedScroll(target)
        // Dispatch up our nested parent
        childHelper!!.stopNestedScroll()
    }

    // Each method from here on delegates to one of the two helpers, and only childHelper talks to
    // this view's own parent.
    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean) =
        childHelper!!.dispatchNestedFling(velocityX, velocityY, consumed)

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float) =
        childHelper!!.dispatchNestedPreFling(velocityX, velocityY)

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ) = childHelper!!.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ) = childHelper!!.dispatchNestedScroll(
        dxConsumed,
        dyConsumed,
        dxUnconsumed,
        dyUnconsumed,
        offsetInWindow
    )

    // Axes recorded by onNestedScrollAccepted for the current child scroll.
    override fun getNestedScrollAxes() = mNestedParent!!.nestedScrollAxes

    override fun hasNestedScrollingParent() = childHelper!!.hasNestedScrollingParent()

    override fun isNestedScrollingEnabled() = childHelper!!.isNestedScrollingEnabled

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper!!.isNestedScrollingEnabled = enabled
    }

    override fun startNestedScroll(axes: Int) = childHelper!!.startNestedScroll(axes)

    override fun stopNestedScroll() {
        childHelper!!.stopNestedScroll()
    }

    companion object {
        /**
         * API 23 以下使用新的 Configuration 创建 Context
         */
        private fun wrapContext(context: Context): Context = when {
            // Below API 23 the WebView receives a context created from a new default Configuration
            // instead of the one passed in; from API 23 on, the passed context is used as it is.
            Build.VERSION.SDK_INT < 23 -> context.createConfigurationContext(Configuration())
            else -> context
        }
    }
}

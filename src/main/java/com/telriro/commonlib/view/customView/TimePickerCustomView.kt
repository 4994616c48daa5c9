package com.telriro.commonlib.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.contrarywind.view.WheelView
import com.telriro.commonlib.R
import java.text.ParseException
import java.util.Calendar
import statusbar.ViewUtils
import s1.PickerOptions
import t1.b
import v1.WheelTime

class TimePickerCustomView constructor(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {
   /**
    * Assigned only when the view is built with an attribute set; setOptions touches it, so without
    * attributes that call throws UninitializedPropertyAccessException.
    */
   lateinit var wheelTime: WheelTime
    private var timeSelectListener: b? = null
    private var pickerOptions: PickerOptions? = null


    /**
     * Until setOptions runs, each read returns a fresh PickerOptions(2), so values written through
     * it are not kept.
     */
    private val mPickerOptions: PickerOptions
        get() {
            return pickerOptions ?: PickerOptions(2)
        }

    private val viewCache = mutableMapOf<Int,View>()

    init {
        View.inflate(context, R.layout.custom_time_picker_view, this)
        if (attributeSet != null) {
            val array = context.obtainStyledAttributes(attributeSet, R.styleable.TimePickerCustomView)
            val needDay = array.getBoolean(R.styleable.TimePickerCustomView_picker_need_day, true)
            val needHour = array.getBoolean(R.styleable.TimePickerCustomView_picker_need_hour, false)
            val needMin = array.getBoolean(R.styleable.TimePickerCustomView_picker_need_min, false)
            val needSecond = array.getBoolean(R.styleable.TimePickerCustomView_picker_need_second, false)
            val textSize = array.getInt(R.styleable.TimePickerCustomView_picker_textSize, 18)
            array.recycle()
            findViewCached<WheelView>(R.id.day)?.let { ViewUtils.setVisible(it,needDay) }
            findViewCached<WheelView>(R.id.hour)?.let { ViewUtils.setVisible(it,needHour) }
            findViewCached<WheelView>(R.id.min)?.let { ViewUtils.setVisible(it,needMin) }
            findViewCached<WheelView>(R.id.second)?.let { ViewUtils.setVisible(it,needSecond) }
            // The first two wheels are always on; the other four follow the XML attributes, whose
            // visibility is set just above.
            val typeDate = booleanArrayOf(true, true, needDay, needHour, needMin, needSecond)
            wheelTime = WheelTime(this, typeDate, Gravity.CENTER, textSize)
        }

    }

    /**
     * Only found views are cached, so a missing id is searched again on every call. A wrong T
     * fails with ClassCastException where the result is used.
     */
    fun <T : View> findViewCached(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return viewCache[id] as T? ?: findViewById<T?>(id)?.also {
            viewCache[id] = it
        }
    }

    // validate date(s)
    private fun validateDates() {
        // With one bound set, g is overwritten with that bound. With both, g survives only inside
        // [h, i] inclusive, else it becomes h. With neither, g is left as is.
        if (mPickerOptions.h == null || mPickerOptions.i == null) {
            if (mPickerOptions.h != null) {
                mPickerOptions.g = mPickerOptions.h
            } else if (mPickerOptions.i != null) {
                mPickerOptions.g = mPickerOptions.i
            }
        } else {
            if (mPickerOptions.g == null || mPickerOptions.g!!.timeInMillis < mPickerOptions.h!!.timeInMillis || mPickerOptions.g!!.timeInMillis > mPickerOptions.i!!.timeInMillis) {
                mPickerOptions.g = mPickerOptions.h
            }
        }
    }

    private fun applyOptions() {
        if (mPickerOptions.a != null) {
            // A null listener in the options keeps the one from setSelectedListener; a later
            // setSelectedListener call replaces either.
            timeSelectListener = mPickerOptions.a
        }
        // setting listeners
        wheelTime.F {
            try {
                val parse = WheelTime.t.parse(wheelTime.o())
                timeSelectListener?.a(parse)

            } catch (e: ParseException) {
                // On a parse failure the listener is not called.
                e.printStackTrace()
            }
        }
        wheelTime.B(mPickerOptions.m)
        // setup item range
        if (mPickerOptions.j != 0 && mPickerOptions.k != 0 && mPickerOptions.j <= mPickerOptions.k) {
            applyItemRange()
        }

        // Each require throws IllegalArgumentException before the wheels are changed.
        if (mPickerOptions.h != null && mPickerOptions.i != null) {
            require(mPickerOptions.h!!.timeInMillis <= mPickerOptions.i!!.timeInMillis) { "startDate can't be later than endDate" }
            applyDateRange()
        } else if (mPickerOptions.h != null) {
            require(mPickerOptions.h!![Calendar.YEAR] >= 1900) { "The startDate can not as early as 1900" }
            applyDateRange()
        } else if (mPickerOptions.i != null) {
            require(mPickerOptions.i!![Calendar.YEAR] <= 2100) { "The endDate should not be later than 2100" }
            applyDateRange()
        } else {
            applyDateRange()
        }
        // setup current time
        applyCurrentTime()
        wheelTime.y(mPickerOptions.n, mPickerOptions.o, mPickerOptions.p, mPickerOptions.q, mPickerOptions.r, mPickerOptions.s)
        wheelTime.K(mPickerOptions.t, mPickerOptions.u, mPickerOptions.v, mPickerOptions.w, mPickerOptions.x, mPickerOptions.y)
        wheelTime.x(mPickerOptions.S)
        wheelTime.q(mPickerOptions.T)
        wheelTime.t(mPickerOptions.l)
        wheelTime.u(mPickerOptions.L)
        wheelTime.v(mPickerOptions.R_2)
        wheelTime.z(mPickerOptions.N)
        wheelTime.J(mPickerOptions.J)
        wheelTime.I(mPickerOptions.K)
        wheelTime.p(mPickerOptions.P)
    }

    /**
     * Set date range.
     */
    private fun applyDateRange() {
        wheelTime.D(mPickerOptions.h, mPickerOptions.i)
        validateDates()
    }

    /**
     * Set item range.
     */
    private fun applyItemRange() {
        wheelTime.H(mPickerOptions.j)
        wheelTime.w(mPickerOptions.k)
    }

    /**
     * Set current time.
     */

    private fun applyCurrentTime() {
        // 如果手动设置了时间
        val calendar = Calendar.getInstance()
        val year: Int
        val month: Int
        val day: Int
        val hour: Int
        val minute: Int
        val second: Int
        if (mPickerOptions.g == null) {
            calendar.timeInMillis = System.currentTimeMillis()
            year = calendar[Calendar.YEAR]
            // Calendar months are zero-based: 15 March gives month 2.
            month = calendar[Calendar.MONTH]
            day = calendar[Calendar.DAY_OF_MONTH]
            hour = calendar[Calendar.HOUR_OF_DAY]
            minute = calendar[Calendar.MINUTE]
            second = calendar[Calendar.SECOND]
        } else {
            year = mPickerOptions.g!![Calendar.YEAR]
            month = mPickerOptions.g!![Calendar.MONTH]
            day = mPickerOptions.g!![Calendar.DAY_OF_MONTH]
            hour = mPickerOptions.g!![Calendar.HOUR_OF_DAY]
            minute = mPickerOptions.g!![Calendar.MINUTE]
            second = mPickerOptions.g!![Calendar.SECOND]
        }
        wheelTime.C(year, month, day, hour, minute, second)
    }


    fun setOptions(options: PickerOptions) {
        pickerOptions = options
        findViewById<LinearLayout>(R.id.timepicker)?.setBackgroundColor(mPickerOptions.E)
        applyOptions()
    }


    fun setSelectedListener(timeSelectChangeListener: b?) {
        timeSelectListener = timeSelectChangeListener
    }

}

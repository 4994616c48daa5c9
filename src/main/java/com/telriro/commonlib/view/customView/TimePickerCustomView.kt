/*
 * Hosts a wheel-based date and time picker inside a LinearLayout and drives a WheelTime from
 * PickerOptions. The constructor inflates the layout, reads XML attributes to pick which columns
 * show and the text size, and builds the WheelTime. setOptions stores the options, paints the
 * background, and then applyOptions runs in a fixed order: listener wiring, year range, date range
 * with date validation, initial selection, then styling. Every wheel change is parsed back into a
 * Date and passed to timeSelectListener, which setSelectedListener or the options can set.
 */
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
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.view.WheelTime

class TimePickerCustomView constructor(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {
   /**
    * Assigned in init; without an attribute set it is built with the attribute defaults.
    */
   lateinit var wheelTime: WheelTime
    /**
     * Receives the parsed Date on each wheel change. When it is null, changes are parsed but
     * reported to no one.
     */
    private var timeSelectListener: OnTimeSelectChangeListener? = null
    private var pickerOptions: PickerOptions? = null


    /**
     * Returns the stored options, or builds a new PickerOptions(2) on each read while setOptions
     * has not been called.
     */
    private val mPickerOptions: PickerOptions
        get() {
            return pickerOptions ?: PickerOptions(2)
        }

    /**
     * Holds child views by id, filled lazily by findViewCached.
     */
    private val viewCache = mutableMapOf<Int,View>()

    init {
        // Inflating must come first, so that the day, hour, min and second wheels exist for the
        // lookups below.
        View.inflate(context, R.layout.custom_time_picker_view, this)
        if (attributeSet != null) {
            val array = context.obtainStyledAttributes(attributeSet, R.styleable.TimePickerCustomView)
            // Defaults when an attribute is absent: day is shown, hour, minute and second are
            // hidden, and the text size is 18.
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
            // Order is year, month, day, hour, minute, second, with year and month always on. For
            // example, setting only picker_need_hour gives [true, true, true, true, false, false].
            val typeDate = booleanArrayOf(true, true, needDay, needHour, needMin, needSecond)
            wheelTime = WheelTime(this, typeDate, Gravity.CENTER, textSize)
        } else {
            // Without attributes the picker gets the same result as the attribute defaults: year,
            // month and day at size 18.
            wheelTime = WheelTime(this, booleanArrayOf(true, true, true, false, false, false), Gravity.CENTER, 18)
        }

    }

    /**
     * Returns the cached view, or looks it up and caches it when found. A null lookup is not
     * cached, so a later call tries again. The cast is unchecked, so the caller must ask for the
     * type the id really has.
     */
    fun <T : View> findViewCached(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return viewCache[id] as T? ?: findViewById<T?>(id)?.also {
            viewCache[id] = it
        }
    }

    // validate date(s)
    private fun validateDates() {
        // With one bound set, date is overwritten with that bound. With both, date survives only
        // inside [startDate, endDate], else it becomes startDate. With neither, date is left as is.
        if (mPickerOptions.startDate == null || mPickerOptions.endDate == null) {
            if (mPickerOptions.startDate != null) {
                mPickerOptions.date = mPickerOptions.startDate
            } else if (mPickerOptions.endDate != null) {
                mPickerOptions.date = mPickerOptions.endDate
            }
        } else {
            // Example: with a range from 2020-01-01 to 2020-12-31, a date of 2021-03-05 is
            // replaced by 2020-01-01.
            if (mPickerOptions.date == null || mPickerOptions.date!!.timeInMillis < mPickerOptions.startDate!!.timeInMillis || mPickerOptions.date!!.timeInMillis > mPickerOptions.endDate!!.timeInMillis) {
                mPickerOptions.date = mPickerOptions.startDate
            }
        }
    }

    private fun applyOptions() {
        // The listener is replaced only when the options carry one, so a listener from
        // setSelectedListener survives options that have none.
        if (mPickerOptions.timeSelectChangeListener != null) {
            timeSelectListener = mPickerOptions.timeSelectChangeListener
        }
        // setting listeners
        wheelTime.setSelectChangeCallback {
            try {
                // Turns the wheels' text back into a Date with the shared format. On a parse
                // failure the trace is printed and the listener is not called.
                val parse = WheelTime.dateFormat.parse(wheelTime.getTime())
                timeSelectListener?.onTimeSelectChanged(parse)

            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        wheelTime.setLunarMode(mPickerOptions.isLunarCalendar)
        // setup item range
        if (mPickerOptions.startYear != 0 && mPickerOptions.endYear != 0 && mPickerOptions.startYear <= mPickerOptions.endYear) {
            applyItemRange()
        }

        // Every branch ends in applyDateRange, and require throws IllegalArgumentException before
        // it runs. Both bounds must be in order, a lone start needs a year of at least 1900, and a
        // lone end needs a year of at most 2100.
        if (mPickerOptions.startDate != null && mPickerOptions.endDate != null) {
            require(mPickerOptions.startDate!!.timeInMillis <= mPickerOptions.endDate!!.timeInMillis) { "startDate can't be later than endDate" }
            applyDateRange()
        } else if (mPickerOptions.startDate != null) {
            require(mPickerOptions.startDate!![Calendar.YEAR] >= 1900) { "The startDate can not as early as 1900" }
            applyDateRange()
        } else if (mPickerOptions.endDate != null) {
            require(mPickerOptions.endDate!![Calendar.YEAR] <= 2100) { "The endDate should not be later than 2100" }
            applyDateRange()
        } else {
            applyDateRange()
        }
        // setup current time
        applyCurrentTime()
        // Styling is copied from the options after the values are placed.
        wheelTime.setLabels(mPickerOptions.label_year, mPickerOptions.label_month, mPickerOptions.label_day, mPickerOptions.label_hours, mPickerOptions.label_minutes, mPickerOptions.label_seconds)
        wheelTime.setTextXOffset(mPickerOptions.x_offset_year, mPickerOptions.x_offset_month, mPickerOptions.x_offset_day, mPickerOptions.x_offset_hours, mPickerOptions.x_offset_minutes, mPickerOptions.x_offset_seconds)
        wheelTime.setItemsVisible(mPickerOptions.itemsVisibleCount)
        wheelTime.setAlphaGradient(mPickerOptions.isAlphaGradient)
        wheelTime.setCyclic(mPickerOptions.cyclic)
        wheelTime.setDividerColor(mPickerOptions.dividerColor)
        wheelTime.setDividerType(mPickerOptions.dividerType)
        wheelTime.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier)
        wheelTime.setTextColorOut(mPickerOptions.textColorOut)
        wheelTime.setTextColorCenter(mPickerOptions.textColorCenter)
        wheelTime.isCenterLabel(mPickerOptions.isCenterLabel)
    }

    /**
     * Set date range.
     */
    private fun applyDateRange() {
        // The wheels get their bounds before the date is clamped to them.
        wheelTime.setRangDate(mPickerOptions.startDate, mPickerOptions.endDate)
        validateDates()
    }

    /**
     * Set item range.
     */
    private fun applyItemRange() {
        wheelTime.setStartYear(mPickerOptions.startYear)
        wheelTime.setEndYear(mPickerOptions.endYear)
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
        // A null date means the current time. The month is Calendar's zero-based month.
        if (mPickerOptions.date == null) {
            calendar.timeInMillis = System.currentTimeMillis()
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]
            day = calendar[Calendar.DAY_OF_MONTH]
            hour = calendar[Calendar.HOUR_OF_DAY]
            minute = calendar[Calendar.MINUTE]
            second = calendar[Calendar.SECOND]
        } else {
            year = mPickerOptions.date!![Calendar.YEAR]
            month = mPickerOptions.date!![Calendar.MONTH]
            day = mPickerOptions.date!![Calendar.DAY_OF_MONTH]
            hour = mPickerOptions.date!![Calendar.HOUR_OF_DAY]
            minute = mPickerOptions.date!![Calendar.MINUTE]
            second = mPickerOptions.date!![Calendar.SECOND]
        }
        // Moves every wheel to these values at once, hidden columns included.
        wheelTime.setPicker(year, month, day, hour, minute, second)
    }


    fun setOptions(options: PickerOptions) {
        pickerOptions = options
        // Colors the child with id timepicker, if it exists, before the options are applied.
        findViewById<LinearLayout>(R.id.timepicker)?.setBackgroundColor(mPickerOptions.bgColorWheel)
        applyOptions()
    }


    fun setSelectedListener(timeSelectChangeListener: OnTimeSelectChangeListener?) {
        // Replaces the listener right away. A later setOptions whose options carry a listener will
        // override it.
        timeSelectListener = timeSelectChangeListener
    }

}

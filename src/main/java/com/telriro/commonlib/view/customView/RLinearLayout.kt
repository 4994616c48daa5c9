/*
 * Draws the background of a LinearLayout as a StateListDrawable that switches between four
 * GradientDrawables, for the normal, pressed (or focused), disabled and selected states. Each of
 * the four has its own fill, border colour and border width, and all of them share the corner
 * radii and the dash pattern. The init block reads the styled attributes into the fields, and
 * initDrawables then builds the drawables, fills unset state values from the normal ones and
 * installs the state list. The property setters and setBackgroundColors later change the same four
 * drawables in place and then install the state list as the background again.
 */
package com.telriro.commonlib.view.customView

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.telriro.commonlib.R
import kotlin.jvm.JvmOverloads

class RLinearLayout @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet? = null
) : LinearLayout(mContext, attrs) {
    /**
     * True when that state's attribute was given a non-zero value. When false, initDrawables
     * copies the normal value into that state's field.
     */
    private var hasPressedBackground = false
    private var hasUnableBackground = false
    private var hasSelectedBackgroundColor = false
    private var hasPressedBorderColor = false
    private var hasSelectedBorderColor = false
    private var hasUnableBorderColor = false
    private var hasPressedBorderWidth = false
    private var hasUnableBorderWidth = false
    private var hasSelectedBorderWidth = false

    // Raw values, written while loading attributes without re-applying the drawables
    private var dashWidth = 0f
    private var dashGap = 0f
    private var radius = 0f

    /**
     * Setting this redraws all four strokes with the new dash length. 0 gives a solid line,
     * because GradientDrawable treats a zero dash width as no dashes.
     */
    var borderDashWidth: Float
        get() = dashWidth
        set(borderDashWidth) {
            dashWidth = borderDashWidth
            this.applyStroke()
        }
    var borderDashGap: Float
        get() = dashGap
        set(borderDashGap) {
            dashGap = borderDashGap
            this.applyStroke()
        }
    /**
     * Reads -1 after loading from attributes that lack corner_radius, which makes
     * updateCornerRadii use the four per-corner values. Setting any value of 0 or more applies it
     * to every corner.
     */
    var cornerRadius: Float
        get() = radius
        set(cornerRadius) {
            radius = cornerRadius
            this.updateCornerRadii()
        }
    /**
     * Per-corner radii in pixels, used only while cornerRadius is negative. They have no public
     * setter, so only the attributes fill them.
     */
    var cornerRadiusTopLeft = 0f
        private set
    var cornerRadiusTopRight = 0f
        private set
    var cornerRadiusBottomLeft = 0f
        private set
    var cornerRadiusBottomRight = 0f
        private set
    var borderWidthNormal = 0
        private set
    var borderWidthSelected = 0
        private set
    var borderWidthPressed = 0
        private set
    var borderWidthUnable = 0
        private set
    var borderColorNormal = 0
        private set
    var borderColorSelected = 0
        private set
    var borderColorPressed = 0
        private set
    var borderColorUnable = 0
        private set
    var backgroundColorNormal = 0
        private set
    var backgroundColorSelected = 0
        private set
    var backgroundColorPressed = 0
        private set
    var backgroundColorUnable = 0
        private set
    /**
     * One drawable per state, created in initDrawables and added to stateDrawable. Changing their
     * colour, stroke or radii changes what the state list draws.
     */
    private var normalDrawable: GradientDrawable? = null
    private var pressedDrawable: GradientDrawable? = null
    private var unableDrawable: GradientDrawable? = null
    private var selectedDrawable: GradientDrawable? = null
    private var stateDrawable: StateListDrawable? = null

    private val context: Context = mContext
    /**
     * The six state specs that initDrawables fills and adds to stateDrawable.
     */
    private val stateSets = arrayOfNulls<IntArray>(6)
    /**
     * Eight values in GradientDrawable's order: an x radius and a y radius for top-left,
     * top-right, bottom-right and bottom-left.
     */
    private val cornerRadii = FloatArray(8)

    /**
     * This block comes after every property initializer, so the defaults declared above do not
     * overwrite the values that loadAttributes writes. Moved higher, those values would be lost.
     */
    init {
        loadAttributes(mContext, attrs)
    }

    /**
     * With unset false, the state list becomes the background. With unset true, the current
     * background is kept, and if it is a ColorDrawable its colour is first copied into all four
     * state fills, which also sets the has-flags so later rebuilds keep that colour.
     */
    private fun setBackgroundState(unset: Boolean) {
        var normal = background
        if (unset && normal is ColorDrawable) {
            val color = normal.color
            this.setBackgroundColors(color, color, color, color)
        }
        normal = if (unset) normal else this.stateDrawable
        this.setBackground(normal)
    }

    /**
     * With a null context or attrs nothing is read and every value stays 0, cornerRadius included,
     * so the corners come out square rather than per-corner.
     */
    fun loadAttributes(context: Context?, attrs: AttributeSet?) {
        if (context != null && attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.RLinearLayout)
            // -1 marks a missing corner_radius. Pixel sizes are whole pixels before the conversion
            // to Float.
            this.radius =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_corner_radius, -1).toFloat()
            this.cornerRadiusTopLeft =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_corner_radius_top_left, 0)
                    .toFloat()
            this.cornerRadiusTopRight =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_corner_radius_top_right, 0)
                    .toFloat()
            this.cornerRadiusBottomLeft =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_corner_radius_bottom_left, 0)
                    .toFloat()
            this.cornerRadiusBottomRight =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_corner_radius_bottom_right, 0)
                    .toFloat()
            this.dashWidth =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_border_dash_width, 0)
                    .toFloat()
            this.dashGap =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_border_dash_gap, 0).toFloat()
            this.borderWidthNormal =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_border_width_normal, 0)
            this.borderWidthSelected =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_border_width_selected, 0)
            this.borderWidthPressed =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_border_width_pressed, 0)
            this.borderWidthUnable =
                array.getDimensionPixelSize(R.styleable.RLinearLayout_border_width_unable, 0)
            this.borderColorNormal = array.getColor(R.styleable.RLinearLayout_border_color_normal, 0)
            this.borderColorPressed =
                array.getColor(R.styleable.RLinearLayout_border_color_pressed, 0)
            this.borderColorSelected =
                array.getColor(R.styleable.RLinearLayout_border_color_selected, 0)
            this.borderColorUnable = array.getColor(R.styleable.RLinearLayout_border_color_unable, 0)
            this.backgroundColorNormal = array.getColor(R.styleable.RLinearLayout_background_normal, 0)
            this.backgroundColorPressed =
                array.getColor(R.styleable.RLinearLayout_background_pressed, 0)
            this.backgroundColorUnable =
                array.getColor(R.styleable.RLinearLayout_background_unable, 0)
            this.backgroundColorSelected =
                array.getColor(R.styleable.RLinearLayout_background_selected, 0)
            array.recycle()
            // A value of 0 counts as "not set", so a state colour or width of exactly 0 (fully
            // transparent, or no border) cannot be chosen and falls back to the normal value.
            this.hasPressedBackground = 0 != this.backgroundColorPressed
            this.hasUnableBackground = 0 != this.backgroundColorUnable
            this.hasSelectedBackgroundColor = 0 != this.backgroundColorSelected
            this.hasPressedBorderColor = 0 != this.borderColorPressed
            this.hasUnableBorderColor = 0 != this.borderColorUnable
            this.hasSelectedBorderColor = 0 != this.borderColorSelected
            this.hasPressedBorderWidth = 0 != this.borderWidthPressed
            this.hasUnableBorderWidth = 0 != this.borderWidthUnable
            this.hasSelectedBorderWidth = 0 != this.borderWidthSelected
            this.initDrawables()
        } else {
            this.initDrawables()
        }
    }

    /**
     * Applies the width, colour and dash pattern from the current fields to each state drawable,
     * then installs the state list again, replacing any background set since.
     */
    fun applyStroke() {
        normalDrawable?.setStroke(
            this.borderWidthNormal,
            this.borderColorNormal,
            this.borderDashWidth,
            this.borderDashGap
        )
        pressedDrawable?.setStroke(
            this.borderWidthPressed,
            this.borderColorPressed,
            this.borderDashWidth,
            this.borderDashGap
        )
        unableDrawable?.setStroke(
            this.borderWidthUnable,
            this.borderColorUnable,
            this.borderDashWidth,
            this.borderDashGap
        )
        selectedDrawable?.setStroke(
            this.borderWidthSelected,
            this.borderColorSelected,
            this.borderDashWidth,
            this.borderDashGap
        )
        this.setBackgroundState(false)
    }

    fun updateCornerRadii() {
        // Example: cornerRadius 12 puts 12 in all eight slots. cornerRadius -1, with top-left 4
        // and the other corners 0, gives [4, 4, 0, 0, 0, 0, 0, 0].
        if (this.cornerRadius >= 0.0f) {
            val r = this.cornerRadius
            this.cornerRadii[6] = r
            this.cornerRadii[4] = this.cornerRadii[6]
            this.cornerRadii[2] = this.cornerRadii[4]
            this.cornerRadii[0] = this.cornerRadii[2]
            this.cornerRadii[7] = r
            this.cornerRadii[5] = this.cornerRadii[7]
            this.cornerRadii[3] = this.cornerRadii[5]
            this.cornerRadii[1] = this.cornerRadii[3]
            this.applyCornerRadii()
        } else if (this.cornerRadius < 0.0f) {
            this.cornerRadii[0] = this.cornerRadiusTopLeft
            this.cornerRadii[1] = this.cornerRadii[0]
            this.cornerRadii[2] = this.cornerRadiusTopRight
            this.cornerRadii[3] = this.cornerRadii[2]
            this.cornerRadii[4] = this.cornerRadiusBottomRight
            this.cornerRadii[5] = this.cornerRadii[4]
            this.cornerRadii[6] = this.cornerRadiusBottomLeft
            this.cornerRadii[7] = this.cornerRadii[6]
            this.applyCornerRadii()
        }
    }

    /**
     * All four drawables receive the same radii, and then the state list is installed as the
     * background again.
     */
    fun applyCornerRadii() {
        normalDrawable?.cornerRadii = this.cornerRadii
        pressedDrawable?.cornerRadii = this.cornerRadii
        unableDrawable?.cornerRadii = this.cornerRadii
        selectedDrawable?.cornerRadii = this.cornerRadii
        this.setBackgroundState(false)
    }

    /**
     * Sets all four fills at once and marks each state colour as chosen, so a later initDrawables
     * keeps these values instead of copying the normal colour. It returns this so calls can be
     * chained.
     */
    fun setBackgroundColors(
        normal: Int,
        pressed: Int,
        unable: Int,
        selected: Int
    ): RLinearLayout {
        this.backgroundColorNormal = normal
        this.backgroundColorPressed = pressed
        this.backgroundColorUnable = unable
        this.backgroundColorSelected = selected
        this.hasPressedBackground = true
        this.hasUnableBackground = true
        this.hasSelectedBackgroundColor = true
        normalDrawable?.setColor(normal)
        pressedDrawable?.setColor(this.backgroundColorPressed)
        unableDrawable?.setColor(this.backgroundColorUnable)
        selectedDrawable?.setColor(this.backgroundColorSelected)
        this.setBackgroundState(false)
        return this
    }

    fun initDrawables() {
        normalDrawable = GradientDrawable()
        pressedDrawable = GradientDrawable()
        unableDrawable = GradientDrawable()
        selectedDrawable = GradientDrawable()
        val currentBackground = background
        // An existing StateListDrawable not built by an earlier call is reused. The states added
        // below go after its own, and the first matching entry wins, so its existing states keep
        // priority.
        stateDrawable = if (currentBackground is StateListDrawable && currentBackground !== stateDrawable) {
            currentBackground
        } else {
            StateListDrawable()
        }
        // Unset state fills fall back to the normal fill, so a view with only background_normal
        // looks the same in every state.
        if (!this.hasPressedBackground) {
            this.backgroundColorPressed = this.backgroundColorNormal
        }
        if (!this.hasUnableBackground) {
            this.backgroundColorUnable = this.backgroundColorNormal
        }
        if (!this.hasSelectedBackgroundColor) {
            this.backgroundColorSelected = this.backgroundColorNormal
        }
        normalDrawable?.setColor(this.backgroundColorNormal)
        pressedDrawable?.setColor(this.backgroundColorPressed)
        unableDrawable?.setColor(this.backgroundColorUnable)
        selectedDrawable?.setColor(this.backgroundColorSelected)
        // Order matters because StateListDrawable picks the first entry that matches. Example: an
        // enabled, pressed and selected view fails entries 0 to 4, since each needs not-selected
        // or disabled, and matches 5, so selection wins over pressing. A disabled view matches 3
        // whether or not it is selected.
        stateSets[0] =
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed, -android.R.attr.state_selected)
        stateSets[1] =
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused, -android.R.attr.state_selected)
        stateSets[2] = intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_selected)
        stateSets[3] = intArrayOf(-android.R.attr.state_enabled)
        stateSets[4] = intArrayOf(-android.R.attr.state_selected)
        stateSets[5] = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected)
        stateDrawable?.addState(stateSets[0], pressedDrawable)
        stateDrawable?.addState(stateSets[1], pressedDrawable)
        stateDrawable?.addState(stateSets[2], normalDrawable)
        stateDrawable?.addState(stateSets[3], unableDrawable)
        stateDrawable?.addState(stateSets[4], selectedDrawable)
        stateDrawable?.addState(stateSets[5], selectedDrawable)
        // Border widths and colours fall back the same way. This has to run before applyStroke
        // below, which reads them.
        if (!this.hasPressedBorderWidth) {
            this.borderWidthPressed = this.borderWidthNormal
        }
        if (!this.hasUnableBorderWidth) {
            this.borderWidthUnable = this.borderWidthNormal
        }
        if (!this.hasSelectedBorderWidth) {
            this.borderWidthSelected = this.borderWidthNormal
        }
        if (!this.hasPressedBorderColor) {
            this.borderColorPressed = this.borderColorNormal
        }
        if (!this.hasSelectedBorderColor) {
            this.borderColorSelected = this.borderColorNormal
        }
        if (!this.hasUnableBorderColor) {
            this.borderColorUnable = this.borderColorNormal
        }
        // No fill colour at all means the layout keeps its own background. A ColorDrawable's
        // colour is taken over as the fill, and any other drawable is left in place for now.
        if (0 == this.backgroundColorNormal && 0 == this.backgroundColorUnable && 0 == this.backgroundColorSelected && 0 == this.backgroundColorPressed) {
            this.setBackgroundState(true)
        } else {
            this.setBackgroundState(false)
        }
        // Both calls install the state list as the background again, even in the all-zero case
        // above.
        this.applyStroke()
        this.updateCornerRadii()
        // Puts back a background that the state list cannot reproduce, such as an image, when no
        // fill colours were given. A ColorDrawable is excluded because its colour already went
        // into the fills. A StateListDrawable is excluded because it was either reused as the
        // state list or replaced by a new one.
        if (0 == this.backgroundColorNormal && 0 == this.backgroundColorUnable && 0 == this.backgroundColorSelected && 0 == this.backgroundColorPressed
            && currentBackground != null && currentBackground !is ColorDrawable && currentBackground !is StateListDrawable) {
            this.setBackground(currentBackground)
        }
    }

}

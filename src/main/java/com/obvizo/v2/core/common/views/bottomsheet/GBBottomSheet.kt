package com.obvizo.v2.core.common.views.bottomsheet

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.Settings

/**
 * A sheet over the bottom of a screen that the user drags by its grapple: collapsed, half expanded (when enabled) or
 * expanded (material's BottomSheetBehavior, given by its layout, in a CoordinatorLayout). It takes the section's
 * background color and shape, and its content fades in as it opens unless told not to.
 */
class GBBottomSheet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This is lazy because BottomSheetBehavior.from throws unless the view already has
     * CoordinatorLayout params with a BottomSheetBehavior, which is not yet the case during the
     * constructor.
     */
    val bottomSheetBehavior: BottomSheetBehavior<GBBottomSheet> by lazy { BottomSheetBehavior.from(this) }

    private val mGrapple = View(context)
    private val mBackground = GradientDrawable()
    private var mContent: View? = null
    private var mContentBelowGrapple = true
    private var mFadeEffectEnabled = true
    private var mShadowElevation = 0f
    private var mOnSlideChange: () -> Unit = {}
    private var mOnStateChange: (Int) -> Unit = {}

    init {
        // Clickable so that taps on the sheet are consumed rather than reaching the views beneath
        // it.
        isClickable = true
        background = mBackground
        val grappleBarHeight = getPx(4)
        // The bar is centred in the grapple band: (20dp - 4dp) / 2 = 8dp top margin.
        addView(mGrapple, LayoutParams(getPx(36), grappleBarHeight, Gravity.CENTER_HORIZONTAL).apply { topMargin = (grappleHeight - grappleBarHeight) / 2 })
    }

    /**
     * Takes the section's colors and shape; its shadow is as high as the elevation (dp) while enabled
     */
    fun init(sectionId: String, shadowElevation: Int) {
        mBackground.setColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionId))
        mGrapple.background = GradientDrawable().apply {
            setColor(Settings.getGbsettingsSectionsSeparatorColor(sectionId))
            cornerRadius = getPx(2).toFloat()
        }
        setShape(GBUISettingsHelper.buildGBUIShape(Settings.getGbsettingsSectionsShape(sectionId)))
        mShadowElevation = getPx(shadowElevation).toFloat()
        // Each call adds one more callback, so init should run once per sheet.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = mOnStateChange(newState)

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset goes below 0 between collapsed and hidden, so it is clamped to keep
                // alpha within 0..1.
                if (mFadeEffectEnabled) setContentAlpha(slideOffset.coerceIn(0f, 1f))
                mOnSlideChange()
            }
        })
    }

    /**
     * Shows the view in the sheet, in place of the previous one
     */
    fun setContent(view: View) {
        mContent?.let { removeView(it) }
        mContent = view
        // Index 0 draws the content beneath the grapple, so a grapple over the content stays
        // visible.
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // This reapplies the current grapple choice to the new view's margins.
        setContentBelowGrapple(mContentBelowGrapple)
    }

    /**
     * The content starts below the grapple, else under it (the content then leaves room for it)
     */
    fun setContentBelowGrapple(below: Boolean) {
        mContentBelowGrapple = below
        // This relies on the FrameLayout params that setContent gave the view.
        mContent?.let { it.layoutParams = (it.layoutParams as LayoutParams).apply { topMargin = if (below) grappleHeight else 0 } }
    }

    fun setFadeEffectEnabled(enabled: Boolean) {
        mFadeEffectEnabled = enabled
    }

    fun setContentAlpha(alpha: Float) {
        mContent?.alpha = alpha
    }

    /**
     * The sheet stops half way up too (between collapsed and expanded)
     */
    fun setHalfExpandedEnabled() {
        // STATE_HALF_EXPANDED exists only with fitToContents off, and setExpandedOffset can turn
        // it back on.
        bottomSheetBehavior.isFitToContents = false
    }

    /**
     * How far from the top the expanded sheet stops; fitToContents: it stops at the height of its content instead
     * (there is then no half expanded state)
     */
    fun setExpandedOffset(offset: Int, fitToContents: Boolean) {
        bottomSheetBehavior.isFitToContents = fitToContents
        bottomSheetBehavior.expandedOffset = offset
    }

    fun setCollapsedHeight(height: Int) {
        bottomSheetBehavior.peekHeight = height
    }

    fun expandHalf() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    fun collapse() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun isExpanded(): Boolean = bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * How much of the screen the half expanded sheet covers (px)
     */
    fun halfExpandedHeight(): Number = (parent as View).height * bottomSheetBehavior.halfExpandedRatio

    /**
     * The sheet casts its shadow, or not
     */
    fun enableCustomShadow(enabled: Boolean) {
        // Elevation 0 removes the shadow, while the value from init is kept for re-enabling.
        elevation = if (enabled) mShadowElevation else 0f
    }

    /**
     * The shape of the sheet's top corners
     */
    fun setShape(shape: GBUIShape) {
        val radius = GBUiUtils.getRadiusForShape(context, shape)
        // The radii are x,y pairs clockwise from the top-left, so the first four values round the
        // top corners and the bottom ones stay square.
        mBackground.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
    }

    /**
     * Called while the sheet moves (dragged or settling); replaces the previous listener
     */
    fun onSlideChange(listener: () -> Unit) {
        mOnSlideChange = listener
    }

    /**
     * Called with the sheet's new state (BottomSheetBehavior.STATE_*); replaces the previous listener
     */
    fun onStateChange(listener: (Int) -> Unit) {
        mOnStateChange = listener
    }

    companion object {
        /**
         * The height of the grapple's band at the top of the sheet (px)
         */
        val grappleHeight: Int
            get() = getPx(20)
    }
}

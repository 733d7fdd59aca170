/*
 * Abstract horizontal-list cell that inflates its visual layout into the inherited cellContent and
 * fixes its own width as a share of the screen width. initUI sizes and sets up the embedded
 * slideshow from that width and from the given parameters. The apply hooks then route background
 * shape, border and shadow either to the whole cell or to the slideshow thumbnail, depending on
 * the parameter flags. initUI must run before the apply hooks and size getters, because they read
 * uiParameters.
 */
package com.obvizo.v2.core.common.views.grenadine.visual.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.CommonListSlideshowCell
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.common.views.WidgetGrenadineCommonCell

abstract class WVisualGrenadineCell2<T : GrenadineWidgetUIParams> : WidgetGrenadineCommonCell<T> {
    private val ID = R.layout.widget_visual_grenadine_cell2

    lateinit var mSlideshow: WVisualGrenadineSlideshow2
    lateinit var mContentContainer : GBLinearLayout

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout goes into cellContent rather than the cell itself, so the two lookups below
        // resolve inside that inflated subtree.
        LayoutInflater.from(context).inflate(ID, cellContent, true)

        mSlideshow = findViewById(R.id.visual_cell_slideshow)
        mContentContainer = findViewById(R.id.visual_cell_content_container)
    }

    override fun initUI(uiParameters : T) {
        super.initUI(uiParameters)

        // The cell width is fixed here, and the slideshow height below is derived from it.
        layoutParams.width = getCellWidth()
        val cellPadding = uiParameters.cellPadding
        cellContent.setPadding(cellPadding, cellPadding, cellPadding, cellPadding)
        mContentContainer.setIsRtl(uiParameters.mIsRtl)

        val slideShowHeight =  getSlideShowHeight()
        mSlideshow.layoutParams.height = slideShowHeight
        mSlideshow.setIsRtl(uiParameters.mIsRtl)
        mSlideshow.setSettingsShape(uiParameters.mThumbShape)
        // Taps on the slideshow are forwarded to performClick, so they count as clicks on the
        // cell.
        mSlideshow.mSlideshow.initUI(clickListener = { performClick() }, uiParameters = getSlideshowUIParams(uiParams = uiParameters))
        mSlideshow.mSlideshow.recyclerView.isNestedScrollingEnabled = false

        // The cell's own background is made transparent, leaving any visible fill to the shape and
        // shadow hooks.
        bgColor = Color.TRANSPARENT
    }

    override fun applyShape() {
        // With shapeOnCell false, the cell gets a no-shape background.
        val bgShape = if(uiParameters.shapeOnCell) GBBackgroundShapeInfo() else GBBackgroundShapeInfo.asNoShape
        manageCellShape(uiParameters.mBackgroundShape, bgShape)
    }

    override fun applyBorder() {
        manageCellBorder(border = uiParameters.cellBorder)
    }

    override fun applyShadow() {
        // Both shadows are cleared first, so a shadow set by an earlier call does not remain when
        // the flags change.
        mSlideshow.virtualShadow = null
        cellBackgroundView.virtualShadow = null

        // shadowOnCell wins over shadowOnThumb; with neither flag set, no shadow is drawn.
        if (uiParameters.mShadow != null && uiParameters.mShadow?.isEnabled == true) {
            if (uiParameters.shadowOnCell) {
                manageCellShadow(shadow = uiParameters.mShadow, shape = uiParameters.mBackgroundShape)
            } else if (uiParameters.shadowOnThumb) {
                mSlideshow.setSettingsShadow(uiParameters.mShadow, uiParameters.mThumbShape)
            }
        }
    }

    open fun getCellWidth(): Int {
        // Example: screen 1080, spacing 20, margins 16 and 16 gives 756 + 20 - 32 = 744.
        return (UiUtils.getScreenWidth(context) * 0.70 + uiParameters.cellSpacing  - uiParameters.mMarginLeft - uiParameters.mMarginRight).toInt()
    }

    /**
     * Compute the cell slideshow's height given the cell width and relative settings (padding, spacing, etc.)
     */
    protected open fun getSlideShowHeight(): Int {
        val imagePercentSize = 0.77
        // With width 744, spacing 20 and padding 8, (744 - 20) * 0.77 = 557.48, minus 16 is
        // 541.48, truncated to 541.
        return (((getCellWidth() - uiParameters.cellSpacing) * imagePercentSize) - (uiParameters.cellPadding * 2)).toInt()
    }

    override fun applyParentsClips() {
        // Clipping is turned off from the slideshow up to the parent, or up to this cell when the
        // parent is not a View.
        GBUiUtils.setParentsClipsUntil(mSlideshow, false, if (parent is View) parent as View else this)
    }

    open fun getSlideshowUIParams(uiParams : T): CommonListSlideshowCell.CommonSlideshowCellUIParameters {
        // Only the section id from the cell parameters feeds the slideshow parameters.
        return CommonListSlideshowCell.CommonSlideshowCellUIParameters().generateParameters(uiParams.mSectionId)
    }

}

/*
 * A widget cell that inflates its visual layout into the parent's cell content, with a slideshow
 * on top and a title, subtitle and icon-with-text row below, then styles those views from a
 * GrenadineWidgetUIParams object. findViews binds the lateinit fields, so every method that reads
 * them needs findViews to have run first, or Kotlin throws UninitializedPropertyAccessException.
 * initUI sets padding, direction, fonts and the slideshow. applyShape, applyBorder and applyShadow
 * pass the shape, border and shadow settings to the parent's manage helpers. applyParentsClips
 * lets the slideshow draw outside its parents' bounds.
 */
package com.obvizo.v2.core.common.views.grenadine.visual.views

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.GBApplication
import com.obvizo.v2.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.CommonListSlideshowCell
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.grenadine.data.GrenadineMargins
import com.obvizo.v2.core.common.views.shadow.GBVirtualShadowContainer
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.common.views.WidgetGrenadineCommonCell

/**
 * Default visual cell which displays :
 * - A slideshow on the upper part
 * - An organized visual info block at the bottom
 */
open class WVisualGrenadineCell<T : GrenadineWidgetUIParams> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WidgetGrenadineCommonCell<T>(context, attrs, defStyleAttr) {
    private val ID = R.layout.widget_visual_grenadine_cell
    /**
     * Half-transparent black (alpha 0x80), used behind the overlay components at the slideshow's
     * top-right and bottom-right corners.
     */
    private val SLIDESHOW_COMPONENTS_BACKGROUND = Color.parseColor("#80000000")
    lateinit var mCellContent: GBLinearLayout
    lateinit var mSlideShowCell: WVisualGrenadineSlideshow
    lateinit var mSlideShowShadowContainer: GBVirtualShadowContainer
    lateinit var mCellDescriptionContent: LinearLayout
    lateinit var mTitleView: ItemTitleView
    lateinit var mSubTitle: GBTextView
    lateinit var mBottomInfoContainer: RelativeLayout
    lateinit var mBottomInfoIcon: GBImageView
    lateinit var mBottomInfoText: GBTextView
    /**
     * One uniform margin value, read from the dimension resource through the application's
     * resources when the cell is constructed.
     */
    var mCellMargins: GrenadineMargins = GrenadineMargins(GBApplication.getAppResources().getDimensionPixelSize(R.dimen.visual_grenadine_cell_margin))

    init {
        // Inflating with attachToRoot true makes the layout's views children of cellContent, which
        // is why findViewById in findViews can then find them.
        LayoutInflater.from(context).inflate(ID, cellContent, true)
    }

    override fun findViews() {
        mCellContent = findViewById(R.id.visual_cell_layout)
        mSlideShowCell = findViewById(R.id.visual_cell_slideshow)
        mSlideShowShadowContainer = findViewById(R.id.visual_cell_slideshow_shadow_container)
        mCellDescriptionContent = findViewById(R.id.visual_cell_infos_content)
        mTitleView = findViewById(R.id.visual_cell_title)
        mSubTitle = findViewById(R.id.visual_cell_subtitle)
        mBottomInfoContainer = findViewById(R.id.visual_cell_bottomInfo_container)
        mBottomInfoIcon = findViewById(R.id.visual_cell_bottomInfo_icon)
        mBottomInfoText = findViewById(R.id.visual_cell_bottomInfo_address)

    }

    override fun initUI(uiParameters: T) {
        super.initUI(uiParameters)

        // The same value goes on all four sides, so a cellPadding of 12 gives 12 px on every edge.
        uiParameters.cellPadding.let {
            mCellContent?.setPadding(it, it, it, it)
            mCellContent?.setIsRtl(uiParameters.mIsRtl)
        }

        mTitleView.initUI(uiParameters.mSectionId)

        // The slideshow takes the thumbnail shape, while its two corner overlays take the cell
        // background shape, filled with the translucent color.
        mSlideShowCell.applyShapeOnSlideshow(uiParameters.mThumbShape)
        mSlideShowCell.applyShapeOnTopRightComponent(uiParameters.mBackgroundShape, SLIDESHOW_COMPONENTS_BACKGROUND)
        mSlideShowCell.applyShapeOnBottomRightComponent(uiParameters.mBackgroundShape, SLIDESHOW_COMPONENTS_BACKGROUND)

        getSlideshowView().apply {
            // The slideshow is given a click callback and parameters from the overridable
            // getSlideshowUIParams hook.
            initUI({ performClick() }, getSlideshowUIParams(uiParameters))
            recyclerView.apply {
                // Turning off nested scrolling keeps the slideshow's inner list from joining
                // nested scrolling with an outer scrolling parent.
                isNestedScrollingEnabled = false
            }
        }

        mTitleView?.titleView?.ellipsize = TextUtils.TruncateAt.END
        mTitleView.titleView?.setGBSettingsFont(uiParameters.mTitleFont)
        mSubTitle.setGBSettingsFont(uiParameters.mSubtitleFont)

        mBottomInfoText.setGBSettingsFont(uiParameters.mTextFont)
    }

    /**
     * Default parameters depend only on the section id; subclasses override this to customise the
     * slideshow.
     */
    open fun getSlideshowUIParams(uiParams: T): CommonListSlideshowCell.CommonSlideshowCellUIParameters {
        return CommonListSlideshowCell.CommonSlideshowCellUIParameters().generateParameters(uiParams.mSectionId)
    }

    /**
     * Get the slideshow view used in this cell
     */
    fun getSlideshowView(): CommonListSlideshowCell {
        return mSlideShowCell.mSlideshow
    }

    /**
     * [GBTextView] located at the bottom right on the slideshow view
     */
    fun getSlideshowBottomRightInfo(): GBTextView {
        return mSlideShowCell.mBottomRightInfo
    }

    override fun applyShape() {
        // When the shape belongs to the whole cell, the image gets a default
        // GBBackgroundShapeInfo(); otherwise it gets asNoShape.
        val shapeForImage = if (uiParameters.getShapeOnCell()) {
            GBBackgroundShapeInfo()
        } else {
            GBBackgroundShapeInfo.asNoShape
        }
        manageCellShape(uiParameters.mBackgroundShape, shapeForImage)
    }

    override fun applyBorder() {
        manageCellBorder(uiParameters.getCellBorder())
    }

    override fun applyShadow() {

        // Both shadows are cleared first, so a restyled cell keeps no shadow from an earlier
        // configuration; at most one is set again below.
        mSlideShowShadowContainer.virtualShadow = null
        cellBackgroundView.virtualShadow = null
        if (uiParameters?.mShadow?.isEnabled == true) {
            // If both flags are true, the cell shadow wins and the thumbnail gets none.
            if (uiParameters.getShadowOnCell()) {
                manageCellShadow(uiParameters.mShadow, uiParameters.mBackgroundShape)
            } else if (uiParameters.getShadowOnThumb()) {
                mSlideShowShadowContainer?.setSettingsShadow(uiParameters.mShadow, uiParameters.mThumbShape)
            }
        }
    }

    override fun applyParentsClips() {
        // Turning clipping off on every parent lets the slideshow's shadow and overlays draw
        // beyond its bounds without being cut.
        GBUiUtils.setAllParentsClips(mSlideShowCell, false)
    }

    /**
     * Reads a different dimension from mCellMargins and builds a new GrenadineMargins on each
     * call.
     */
    open fun getCellPaddings() : GrenadineMargins {
        return GrenadineMargins(GBApplication.getAppResources().getDimensionPixelSize(R.dimen.visual_grenadine_cell_padding))
    }
}

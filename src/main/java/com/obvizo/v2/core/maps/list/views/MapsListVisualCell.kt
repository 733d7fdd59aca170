/*
 * Builds one card of the visual list. The constructor inflates the layout and binds the children,
 * including the slideshow's bottom-right info view. initUI applies the section's colours, shape,
 * fonts and visibility flags, and stores the margins in mCellMargins. setCellMargins then applies
 * them as padding, so it must run after initUI or the padding stays 0.
 */
package com.obvizo.v2.core.maps.list.views

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.CommonListSlideshowCell
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.grenadine.visual.views.VisualGrenadineSlideshow
import com.obvizo.v2.data.Settings

/**
 * A card of a map section's visual list: a slideshow of the point's photos (its distance at the bottom right, a
 * bookmark button at the top right), then its title, subtitle and address
 */
class MapsListVisualCell(context: Context) : GBBackgroundViewV2(context) {

    /**
     * Adds three flags to the common cell parameters, each read from the section's settings. Only
     * generateParameters sets them.
     */
    class MapsListVisualCellUIParams : CommonListCellBaseUIParameters() {
        var mInfosEnabled = true
            private set
        var mShowAddress = true
            private set
        var mShowToolbar = true
            private set

        override fun generateParameters(sectionId: String?): MapsListVisualCellUIParams {
            super.generateParameters(sectionId)
            mInfosEnabled = Settings.getBool(Settings.getObject(Settings.getGbsettingsSections(sectionId), "infos"), "enabled", true)
            mShowAddress = Settings.getGbsettingsSectionsShowaddress(sectionId)
            // initUI uses this flag to show or hide the slideshow's top-right action content.
            mShowToolbar = Settings.getGbsettingsSectionsShowToolbar(sectionId)
            // Returns itself so creation and generation can chain.
            return this
        }
    }

    val mSlideShowCell: VisualGrenadineSlideshow
    val mTitleView: ItemTitleView
    val mSubTitle: GBTextView
    val mBottomInfoContainer: View
    val mBottomInfoIcon: View
    val mBottomInfoText: GBTextView
    /**
     * Exposes the slideshow's bottom-right view so callers can write into it without reaching into
     * the slideshow.
     */
    val slideshowBottomRightInfo: TextView

    /**
     * The card's margins (px), applied by [setCellMargins]
     */
    val mCellMargins = Rect()

    init {
        LayoutInflater.from(context).inflate(R.layout.maps_list_visual_cell, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mSlideShowCell = findViewById(R.id.maps_visual_cell_slideshow)
        mTitleView = findViewById(R.id.maps_visual_cell_title)
        mSubTitle = findViewById(R.id.maps_visual_cell_subtitle)
        mBottomInfoContainer = findViewById(R.id.maps_visual_cell_bottom_info)
        mBottomInfoIcon = findViewById(R.id.maps_visual_cell_bottom_info_icon)
        mBottomInfoText = findViewById(R.id.maps_visual_cell_bottom_info_text)
        slideshowBottomRightInfo = mSlideShowCell.mBottomRightInfo
    }

    fun initUI(uiParams: MapsListVisualCellUIParams) {
        bgColor = uiParams.mCellBackgroundColor
        borderColor = uiParams.mBorderColor
        setSettingsShape(uiParams.mBackgroundShape)
        // Gives the slideshow the same background shape as the card.
        mSlideShowCell.applyShapeOnSlideshow(uiParams.mBackgroundShape)
        // A tap on the slideshow calls performClick on the whole card, so the card's own click
        // listener handles it. The slideshow's parameters are generated anew from the section id.
        mSlideShowCell.mSlideshow.initUI({ performClick() }, CommonListSlideshowCell.CommonSlideshowCellUIParameters().generateParameters(uiParams.mSectionId))
        mSlideShowCell.mTopRightActionContent.visibility = if (uiParams.mShowToolbar) View.VISIBLE else View.GONE
        mTitleView.setIsRtl(uiParams.mIsRtl)
        mTitleView.setGBSettingsFont(uiParams.mTitleFont)
        mSubTitle.setGBSettingsFont(uiParams.mSubtitleFont)
        mBottomInfoText.setGBSettingsFont(uiParams.mTextFont)
        mBottomInfoContainer.visibility = if (uiParams.mShowAddress) View.VISIBLE else View.GONE
        // Stored only. setCellMargins applies these values as padding.
        mCellMargins.set(uiParams.mMarginLeft, uiParams.mMarginTop, uiParams.mMarginRight, uiParams.mMarginBottom)
    }

    /**
     * Keeps [mCellMargins] around the card
     */
    fun setCellMargins(uiParams: MapsListVisualCellUIParams) {
        // The margins become the card's own padding, in the order left, top, right, bottom, as
        // stored by initUI.
        setPadding(mCellMargins.left, mCellMargins.top, mCellMargins.right, mCellMargins.bottom)
    }
}

/*
 * Builds one row of the split list and lets its caller decide how the row joins its neighbours.
 * The constructor inflates the layout, adds the address view and records the content's inflated
 * top padding. initUI applies the section's look and stores its margins without applying them.
 * showBorders then pads only the chosen sides with those margins, so it must run after initUI.
 * Until then every margin is 0. setCustomTopPadding changes only the content's inner top padding,
 * and each later showBorders call resets it.
 */
package com.obvizo.v2.core.maps.list.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.background.data.GBBorderInfo
import com.obvizo.v2.data.Settings

/**
 * A row of a map section's split list: thumb, title, subtitle, address and distance, and a divider under it. The rows
 * together make one card: the section's margins, border and shape show on the card's outer sides only.
 */
class MapsListSplitCell(context: Context) : GBBackgroundViewV2(context) {

    /**
     * Adds two flags to the common cell parameters, both read from the section's settings. Only
     * generateParameters sets them.
     */
    class MapsListSplitCellUIParams : CommonListCellBaseUIParameters() {
        var mShowInfos = true
            private set
        var mShowAddress = true
            private set

        override fun generateParameters(sectionId: String?): MapsListSplitCellUIParams {
            super.generateParameters(sectionId)
            // Reads "enabled" inside the section's "infos" object, with true as the default passed
            // in.
            mShowInfos = Settings.getBool(Settings.getObject(Settings.getGbsettingsSections(sectionId), "infos"), "enabled", true)
            mShowAddress = Settings.getGbsettingsSectionsShowaddress(sectionId)
            // Returns itself so a call can chain, as in
            // MapsListSplitCellUIParams().generateParameters(id).
            return this
        }
    }

    /**
     * A text after an icon as high as the text
     */
    class AddressView(context: Context) : ItemTitleView(context) {
        /**
         * @param size the icon's size (sp)
         */
        fun configureCustomItem(size: Int, icon: Bitmap, text: String?) {
            // Converts sp to px with the display metrics and truncates the result. For example, 14
            // sp at a scaled density of 2.0 gives 28 px.
            val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size.toFloat(), resources.displayMetrics).toInt()
            val drawable = BitmapDrawable(resources, icon).apply { setBounds(0, 0, iconSize, iconSize) }
            // The image span replaces the first of the two spaces, and the second space gaps the
            // icon from the text. A null text leaves the icon alone.
            titleView.text = SpannableStringBuilder("  ").append(text ?: "").apply {
                setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private val mContent: LinearLayout
    private val mDivider: View
    /**
     * Left, top, right and bottom margins in px, set by initUI and applied side by side in
     * showBorders.
     */
    private var mMargins = IntArray(4)
    /**
     * The content's top padding from the layout, restored by each showBorders call.
     */
    private var mPaddingTop = 0
    val itemTitleView: ItemTitleView
    val subtitle: GBTextView
    val distance: GBTextView
    val addressContainer: FrameLayout
    val address = AddressView(context)
    val icon: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.maps_list_split_cell, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mContent = findViewById(R.id.maps_split_cell_content)
        mDivider = findViewById(R.id.maps_split_cell_divider)
        itemTitleView = findViewById(R.id.maps_split_cell_title)
        subtitle = findViewById(R.id.maps_split_cell_subtitle)
        distance = findViewById(R.id.maps_split_cell_distance)
        addressContainer = findViewById(R.id.maps_split_cell_address_container)
        addressContainer.addView(address)
        icon = findViewById(R.id.maps_split_cell_icon)
        // This is read before any setCustomTopPadding call, so it holds the layout's own value.
        mPaddingTop = mContent.paddingTop
    }

    fun initUI(uiParams: MapsListSplitCellUIParams) {
        bgColor = uiParams.mCellBackgroundColor
        borderColor = uiParams.mBorderColor
        setSettingsShape(uiParams.mBackgroundShape)
        // The margins are only stored here. They take effect in showBorders, which pads only the
        // sides shown.
        mMargins = intArrayOf(uiParams.mMarginLeft, uiParams.mMarginTop, uiParams.mMarginRight, uiParams.mMarginBottom)
        // Only the content follows the section's direction. The row's padding and border sides
        // stay as given.
        mContent.layoutDirection = if (uiParams.mIsRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        itemTitleView.setGBSettingsFont(uiParams.mTitleFont)
        subtitle.setGBSettingsFont(uiParams.mSubtitleFont)
        address.setGBSettingsFont(uiParams.mTextFont)
        distance.setGBSettingsFont(uiParams.mTextFont)
        mDivider.setBackgroundColor(uiParams.mDividerColor)
        icon.visibility = if (uiParams.mShowThumb) View.VISIBLE else View.GONE
        addressContainer.visibility = if (uiParams.mShowAddress) View.VISIBLE else View.GONE
    }

    /**
     * The card's margin, border and rounded corners show on these sides of the row; the row's own top padding is
     * back to normal (see [setCustomTopPadding])
     */
    fun showBorders(left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) {
        borderDrawInfo = GBBorderInfo(left, top, right, bottom)
        // The top flag rounds both top corners, and the bottom flag rounds both bottom corners.
        backgroundShapeInfo = GBBackgroundShapeInfo(top, top, bottom, bottom)
        // A middle row, showBorders(true, false, true, false), gets the left and right margins, 0
        // top and bottom padding, and square corners. Rows stacked this way read as one card.
        setPadding(if (left) mMargins[0] else 0, if (top) mMargins[1] else 0, if (right) mMargins[2] else 0, if (bottom) mMargins[3] else 0)
        // This restores the inflated top padding, undoing any earlier setCustomTopPadding.
        setCustomTopPadding(mPaddingTop)
    }

    fun showDivider(show: Boolean) {
        mDivider.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The row's content starts this far from its top (px)
     */
    fun setCustomTopPadding(padding: Int) {
        // Keeps the content's other three paddings as they are.
        mContent.setPadding(mContent.paddingLeft, padding, mContent.paddingRight, mContent.paddingBottom)
    }
}

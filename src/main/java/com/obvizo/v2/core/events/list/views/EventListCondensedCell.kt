/*
 * An event list cell that inflates its own layout, caches its child views, then styles them from a
 * parameters object built for one section from Settings. A caller builds the nested parameters
 * class with generateParameters(sectionId), which returns itself, and passes it to initUI. initUI
 * chooses whether the shadow goes on the whole cell or on the thumbnail, hides the date, address
 * and thumbnail as the flags say, styles the action button and passes the RTL flag to children and
 * to the cell itself. Separator and spacing methods adjust the cell afterwards without restyling
 * it.
 */
package com.obvizo.v2.core.events.list.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class EventListCondensedCell : GBFrameLayout {

    /**
     * Layout resource inflated into this frame by the constructor.
     */
    private val ID = R.layout.event_list_condensed_cell

    lateinit var mCellBackgroundView: GBBackgroundViewV2

    lateinit var mCellContent: ConstraintLayout

    lateinit var mThumbShadow: GBBackgroundViewV2

    lateinit var mThumbView: GBImageView

    lateinit var mTitleTextView: ItemTitleView

    lateinit var mAddressTextView: GBTextView

    lateinit var mAddressIconView: GBImageView

    lateinit var mAddressContainer: ViewGroup

    lateinit var mDateTextView: GBTextView

    lateinit var mDateIconView: GBImageView

    lateinit var mDateContainer: GBLinearLayout

    lateinit var mActionButton: GBButtonIcon

    lateinit var mCellSeparator: View

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // attachToRoot is true, so the layout's views become children of this cell; findViews must
        // run after this because it looks them up under this view.
        LayoutInflater.from(context).inflate(ID, this, true)
        findViews()
    }

    /**
     * Fills every lateinit view field; reading any of them before this runs throws, and each id is
     * expected in the inflated layout.
     */
    fun findViews() {
        mCellBackgroundView = findViewById(R.id.cell_backgroundview)
        mCellContent = findViewById(R.id.cell_content_container)
        mThumbShadow = findViewById(R.id.cell_thumb_shadow)
        mThumbView = findViewById(R.id.cell_thumb)
        mTitleTextView = findViewById(R.id.cell_title)
        mAddressTextView = findViewById(R.id.cell_address)
        mAddressIconView = findViewById(R.id.cell_address_icon)
        mAddressContainer = findViewById(R.id.cell_address_container)
        mDateTextView = findViewById(R.id.cell_date)
        mDateIconView = findViewById(R.id.cell_all_day_icon)
        mDateContainer = findViewById(R.id.cell_date_container)
        mActionButton = findViewById(R.id.cell_action_button)
        mCellSeparator = findViewById(R.id.cell_separator)
    }

    fun initUI(uiParams: EventListCondensedCellUIParameters) {
        // Replaces whatever layout params the cell had: full parent width, height wrapping the
        // content.
        layoutParams = LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        // Both clipping flags are turned off so shadows set below can draw past the bounds of the
        // views that own them.
        clipChildren = false
        clipToPadding = false

        mTitleTextView.initUI(uiParams.mSectionId)
        mTitleTextView.titleView.setGBSettingsFont(uiParams.mTitleFont)
        mDateTextView.setGBSettingsFont(uiParams.mInfosFont)
        // The all-day and location icons are requested in the colour of the text beside them, so
        // each icon matches its line of text.
        mDateIconView.setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon("all_day", uiParams.mInfosFont.color)))
        mAddressTextView.setGBSettingsFont(uiParams.mSubtitleFont)
        mAddressIconView.setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon("location", uiParams.mSubtitleFont.color)))

        mCellBackgroundView.bgColor = uiParams.mCellBackgroundColor
        mThumbView.setGBSettingsShape(Settings.getGbsettingsSectionsShape(uiParams.mSectionId))

        // With horizontal margins the cell gets its own border and shape. The shadow goes on the
        // cell unless border colour and background colour are both 0 (for example border 0,
        // background 0 puts it on the thumbnail). Without margins the thumbnail always takes the
        // shadow, and only then is the separator colour set.
        if (uiParams.hasHorizontalMargins()) {
            mCellBackgroundView.borderColor = uiParams.mBorderColor
            mCellBackgroundView.setSettingsShape(uiParams.mBackgroundShape)

            if (uiParams.mBorderColor == 0 && uiParams.mCellBackgroundColor == 0) {
                // No Border & No Bg color
                applyShadowOnThumb(uiParams)
            } else {
                applyShadowOnCell(uiParams)
            }
        } else {
            // No margins
            applyShadowOnThumb(uiParams)
            mCellSeparator.setBackgroundColor(uiParams.mDividerColor)
        }

        // These flags only ever set GONE; nothing in initUI sets the containers back to VISIBLE.
        if (!uiParams.mShowDate) mDateContainer.visibility = View.GONE
        if (!uiParams.mShowAddress) mAddressContainer.visibility = View.GONE

        // The action button is styled as a level 1 button using the section's buy button settings.
        GBButtonGlobalStyleHelper.startHelperButton(mActionButton)
                .styleButtonWithLevel(1, uiParams.mBuyButton)

        // When the thumbnail is off, only its shadow view is hidden and the thumbnail keeps its
        // layout size.
        if (uiParams.mShowThumb) {
            applyThumbFormat(uiParams)
        } else {
            mThumbShadow.visibility = View.GONE
        }

        mDateContainer.setIsRtl(uiParams.mIsRtl)
        mTitleTextView.setIsRtl(uiParams.mIsRtl)
        mActionButton.setIsRtl(uiParams.mIsRtl)
        setIsRtl(uiParams.mIsRtl)
    }

    /**
     * GONE rather than INVISIBLE, so a hidden separator takes no space.
     */
    fun showSeparator(show: Boolean) {
        mCellSeparator.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Changes only the top padding and keeps the other three sides.
     */
    fun applyCellTopSpacing(top: Int) {
        setPadding(paddingLeft, top, paddingRight, paddingBottom)
    }

    /**
     * Changes only the bottom padding and keeps the other three sides.
     */
    fun applyBottomSpacing(bottom: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, bottom)
    }

    private fun applyShadowOnThumb(uiParams: EventListCondensedCellUIParameters) {
        mThumbShadow.shouldClipOnChild = true
        // The thumbnail shadow uses the same shape as the cell background, so the outline of the
        // shadow matches that shape.
        mThumbShadow.setSettingsShape(uiParams.mBackgroundShape)
        mThumbShadow.setSettingsShadow(uiParams.mShadow, uiParams.mBackgroundShape)
    }

    private fun applyShadowOnCell(uiParams: EventListCondensedCellUIParameters) {
        mCellBackgroundView.setSettingsShadow(uiParams.mShadow, uiParams.mBackgroundShape)
    }

    /**
     * WIDE gets the 4:3 width and height dimensions; any other format falls back to the square
     * size. The params are assigned back so the view lays out again with the new size.
     */
    private fun applyThumbFormat(uiParams: EventListCondensedCellUIParameters) {
        val params = mThumbView.layoutParams
        when (uiParams.mThumbFormat) {
            SettingsConstants.ThumbFormat.WIDE -> {
                params.width = resources.getDimensionPixelSize(R.dimen.event_condensed_cell_thumb_4_3_width)
                params.height = resources.getDimensionPixelSize(R.dimen.event_condensed_cell_thumb_4_3_height)
            }
            else -> {
                params.width = resources.getDimensionPixelSize(R.dimen.event_condensed_cell_thumb_1_1_size)
                params.height = resources.getDimensionPixelSize(R.dimen.event_condensed_cell_thumb_1_1_size)
            }
        }
        mThumbView.layoutParams = params
    }

    /**
     * Settings for one section, filled by generateParameters; setters are private, so values
     * change only through that method.
     */
    open class EventListCondensedCellUIParameters : CommonListCellBaseUIParameters() {

        /**
         * Before generateParameters runs, the date is hidden and the address is shown.
         */
        var mShowDate: Boolean = false
            private set

        var mShowAddress: Boolean = true
            private set

        var mBulletDisplay: SettingsConstants.BulletDisplayType = SettingsConstants.BulletDisplayType.START_DATE
            private set

        var mInfosFont: GBSettingsFont = GBSettingsFont()
            private set

        var mBuyButton: GBSettingsButton = GBSettingsButton()
            private set

        private var mBorderSize: Int = 0

        /**
         * super runs first so the base fields are filled; the border colour and text font it may
         * have set are then replaced with this section's values. Returns this, so building and
         * passing can be chained, for example into initUI.
         */
        override fun generateParameters(sectionId: String): EventListCondensedCellUIParameters {
            super.generateParameters(sectionId)

            // Colors
            mBorderColor = Settings.getGbsettingsSectionsBorderColor(sectionId)
            mBorderSize = Settings.getGbsettingsSectionsBorderSize(sectionId, true)

            // Fonts
            mTextFont = Settings.getGbsettingsSectionsTextfont(sectionId)
            // Used for both the date text and the all-day icon colour.
            mInfosFont = Settings.getGbsettingsSectionsInfosfont(sectionId)

            // Settings
            mBuyButton = Settings.getGbsettingsSectionsBuyButton(sectionId)
            mShowAddress = Settings.getGbsettingsSectionsShowaddress(sectionId)
            mShowDate = Settings.getGbsettingsSectionsShowdate(sectionId)
            mBulletDisplay = Settings.getGbsettingsSectionsBulletDisplay(sectionId)

            return this
        }
    }
}

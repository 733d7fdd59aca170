/*
 * Builds and styles one sound row in a list as a vertical LinearLayout. The constructor inflates
 * the layout into the cell and binds the child views. initUI then styles them from a
 * SoundGrenadineCellUIParameters that generateParameters filled from a section's settings. initUI
 * chooses between a framed card (border, clipped outline, shadow on the cell or the thumbnail) and
 * a flat row (full background plus a coloured separator). The play/pause button uses state-list
 * drawables, so updateSoundControlIcon swaps the icon only by toggling the button's selected and
 * enabled flags.
 */
package com.obvizo.v2.core.sounds.list.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.Observer

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.music.PlayerState
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.shadow.GBExternalShadow
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.core.sounds.list.views.toolbar.SoundListGrenadineToolbar
import com.obvizo.v2.data.Settings

class SoundListGrenadineCell : LinearLayout {

    /**
     * Layout resource that the constructor inflates directly into this cell.
     */
    private val ID = R.layout.sound_list_grenadine_cell

    lateinit var mTitleView: ItemTitleView
    lateinit var mInfosBottomView: GBTextView
    lateinit var mInfosBottom2View: GBTextView
    lateinit var mSoundControlView: ImageButton
    lateinit var mTimerView: GBTextView
    lateinit var mThumbShadow: GBExternalShadow
    lateinit var mThumbShadowContainer: FrameLayout
    lateinit var mThumbView: GBImageView
    lateinit var mCellContent: GBLinearLayout
    lateinit var mCellSeparator: View
    lateinit var mCellShadow: GBExternalShadow
    lateinit var mToolbarView: SoundListGrenadineToolbar
    var mPlayerStateObserver: Observer<PlayerState>? = null
    var mPositionObserver: Observer<Long>? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, ats: AttributeSet?) : this(
        context, ats, 0)

    constructor(context: Context, ats: AttributeSet?, defStyle: Int
    ) : super(context, ats, defStyle) {
        val inflater = LayoutInflater.from(getContext())
        // With attachToRoot set to true, the layout's views become children of this cell.
        // findViews must run afterwards, because reading a lateinit field before it is assigned
        // throws.
        inflater.inflate(ID, this, true)
        orientation = LinearLayout.VERTICAL

        findViews()
    }

    /**
     * Binds every lateinit view field from the inflated layout. It is called once from the
     * constructor, so the fields are set before initUI or any other method uses them.
     */
    fun findViews() {
        mCellShadow = findViewById(R.id.sound_grenadine_cell_shadow)
        mCellContent = findViewById(R.id.sound_grenadine_cell_layout)
        mThumbShadowContainer = findViewById(R.id.sound_grenadine_cell_thumb_shadow_container)
        mThumbShadow = findViewById(R.id.sound_grenadine_cell_thumb_shadow)
        mThumbView = findViewById(R.id.sound_grenadine_cell_thumb)
        mTitleView = findViewById(R.id.sound_grenadine_cell_title)
        mInfosBottomView = findViewById(R.id.sound_grenadine_cell_infosBottom)
        mInfosBottom2View = findViewById(R.id.sound_grenadine_cell_infosBottom2)
        mSoundControlView = findViewById(R.id.sound_grenadine_cell_sound_control_v2)
        mTimerView = findViewById(R.id.sound_grenadine_cell_sound_timer)
        mToolbarView = findViewById(R.id.sound_grenadine_cell_toolbar)
        mCellSeparator = findViewById(R.id.sound_grenadine_cell_separator)
    }

    fun initUI(uiParams: SoundGrenadineCellUIParameters) {
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
            .WRAP_CONTENT)
        // Replaces whatever layout params the parent gave the cell with full width and content
        // height. applyShadowOnCell later reads these params back.
        this.layoutParams = layoutParams
        // With clipping off, child views such as the shadow views can draw outside their own
        // bounds.
        setClipChildren(false)
        setClipToPadding(false)

        mToolbarView.initUI(uiParams)

        val gutter = resources.getDimensionPixelSize(R.dimen.sound_list_grenadine_cell_gutter)
        // The same gutter is applied on all four sides of the content area.
        mCellContent.setPadding(gutter, gutter, gutter, gutter)
        mCellContent.setIsRtl(uiParams.mIsRtl)

        val sectionId = uiParams.mSectionId

        mTitleView.initUI(sectionId)

        // For right-to-left text, the info lines are right-aligned. The thumbnail container's
        // gutter moves from its right margin to its left margin. This runs before
        // applyShadowOnThumb, so the thumb shadow copies the mirrored margins.
        if (uiParams.mIsRtl) {
            mInfosBottomView.gravity = Gravity.RIGHT
            mInfosBottom2View.gravity = Gravity.RIGHT
            val layoutParams = mThumbShadowContainer.layoutParams as MarginLayoutParams
            layoutParams.rightMargin = 0
            layoutParams.leftMargin = resources.getDimensionPixelSize(R
                .dimen.sound_list_grenadine_cell_gutter)
        }

        // Fonts
        mTitleView.getTitleView().setGBSettingsFont(uiParams.mTitleFont)
        mInfosBottomView.setGBSettingsFont(uiParams.mSubtitleFont)
        mInfosBottom2View.setGBSettingsFont(uiParams.mTextFont)
        mTimerView.setGBSettingsFont(uiParams.mTimerFont)

        // The thumbnail shape is read straight from the section settings rather than from
        // uiParams.
        mThumbView.setGBSettingsShape(Settings.getGbsettingsSectionsShape(sectionId))

        // Framed-card style: the cell itself stays transparent and mCellContent draws the rounded,
        // bordered background.
        if (uiParams.hasHorizontalMargins()) {
            setBackgroundColor(Color.TRANSPARENT)

            applyBorderColor(uiParams)
            applyComponentShape(uiParams)

            // When both the border and the background colour are 0, no card outline is visible, so
            // the shadow is drawn under the thumbnail instead of the whole cell.
            if (uiParams.mBorderColor == 0 && uiParams.mCellBackgroundColor == 0) {
                applyShadowOnThumb(uiParams)
            } else {
                applyShadowOnCell(uiParams)
            }
        } else {
            // Flat-row style: the whole cell gets the background colour, and the separator takes
            // the divider colour.
            applyShadowOnThumb(uiParams)
            setBackgroundColor(uiParams.mCellBackgroundColor)
            mCellSeparator.setBackgroundColor(uiParams.mDividerColor)
        }

        // Sound control settings
        val playBackground = UiUtils.createOvalBackground(
            uiParams.mPlayIconBackgroundColor.toInt())
        val pauseBackground = UiUtils.createOvalBackground(
            uiParams.mPauseIconBackgroundColor.toInt())
        val playVector = DataManager.getVectorDrawableFromResource(R.drawable
            .transversal_player_play_button)
        val playDrawable = UiUtils.createColoredDrawable(
            playVector, uiParams.mPlayIconColor.toInt())
        val pauseVector = DataManager.getVectorDrawableFromResource(R.drawable
            .transversal_player_pause_button)
        val pauseDrawable = UiUtils.createColoredDrawable(
            pauseVector, uiParams.mPauseIconColor.toInt())

        // A StateListDrawable uses the first entry whose states match, so the order here matters.
        // PLAYING (selected and enabled) and LOADING (selected and disabled) both match the first
        // entry and show pause. STOPPED and PAUSED (not selected, enabled) fall through to play.
        // If the entries were swapped, a playing button would show play.
        val foreground = StateListDrawable()
        foreground.addState(intArrayOf(android.R.attr.state_selected), pauseDrawable)
        foreground.addState(intArrayOf(android.R.attr.state_enabled), playDrawable)

        // Uses the same state order as the icon, so the oval colour always follows the icon shown.
        val background = StateListDrawable()
        background.addState(intArrayOf(android.R.attr.state_selected), pauseBackground)
        background.addState(intArrayOf(android.R.attr.state_enabled), playBackground)

        mSoundControlView.setImageDrawable(foreground)
        mSoundControlView.setBackground(background)
    }

    private fun applyBorderColor(uiParams: SoundGrenadineCellUIParameters
    ) {
        // The radius is computed in pixels for the configured shape and converted to dp before the
        // rectangle background is built, so the border corners follow the same shape as the
        // outline from applyComponentShape.
        val radius = GBUiUtils.getRadiusForShape(context,
            GBUISettingsHelper.buildGBUIShape(uiParams.mBackgroundShape))
        mCellContent.setBackground(UiUtils.createRectangleBackground(
            uiParams.mCellBackgroundColor, UiUtils.convertPixelsToDp(radius).toInt(),
            uiParams.mBorderColor))
    }

    private fun applyComponentShape(uiParams: SoundGrenadineCellUIParameters
    ) {
        // Clipping the cell to the shape outline keeps children, including the thumbnail and
        // toolbar, inside the rounded card.
        setClipToOutline(true)
        setOutlineProvider(GBUiUtils.createShapeOutlineProvider(context,
            GBUISettingsHelper.buildGBUIShape(uiParams.mBackgroundShape)))
    }

    /**
     * Only top padding is set, so each cell adds the gap above itself. Any earlier padding on this
     * view is overwritten.
     */
    fun applyCellSpacing(cellSpacing: Int) {
        setPadding(0, cellSpacing, 0, 0)
    }

    fun showSeparator(displayed: Boolean) {
        // GONE, rather than INVISIBLE, frees the separator's space in the layout.
        mCellSeparator.setVisibility(if (displayed) View.VISIBLE else View.GONE)
    }

    /**
     * Maps the player status to the button's selected and enabled flags, which the state-list
     * drawables from initUI turn into the matching icon. LOADING shows pause on a disabled button
     * and keeps the previous accessibility text. Any other status leaves the button unchanged.
     */
    fun updateSoundControlIcon(status: PlayerStatus) {
        when (status) {
            PlayerStatus.STOPPED -> {
                mSoundControlView.setSelected(false)
                mSoundControlView.setEnabled(true)
                mSoundControlView.setContentDescription(Languages.getAccessibilitySoundPlayButton())
            }
            PlayerStatus.PAUSED -> {
                mSoundControlView.setSelected(false)
                mSoundControlView.setEnabled(true)
                mSoundControlView.setContentDescription(Languages
                    .getAccessibilitySoundPlayButton())
            }
            PlayerStatus.LOADING -> {
                mSoundControlView.setSelected(true)
                mSoundControlView.setEnabled(false)
            }
            PlayerStatus.PLAYING -> {
                mSoundControlView.setSelected(true)
                mSoundControlView.setEnabled(true)
                mSoundControlView.setContentDescription(Languages
                    .getAccessibilitySoundPauseButton())
            }
            else -> {
            }
        }
    }

    private fun applyShadowOnCell(uiParams: SoundGrenadineCellUIParameters
    ) {
        // Takes this cell's own layout params, which initUI assigns before this method is reached,
        // so the shadow matches the card's size.
        mCellShadow.setViewLayoutParams(getLayoutParams())
        mCellShadow.setGBSettingsShadow(uiParams.mShadow, uiParams.mBackgroundShape)
        mCellShadow.setClearBackgroundEnabled(true)
    }

    private fun applyShadowOnThumb(uiParams: SoundGrenadineCellUIParameters
    ) {
        // Copies the container's params, including any right-to-left margins set earlier in
        // initUI, so the shadow lines up with the thumbnail.
        mThumbShadow.setViewLayoutParams(mThumbShadowContainer.getLayoutParams())
        mThumbShadow.setGBSettingsShadow(uiParams.mShadow, uiParams.mBackgroundShape)
    }

    fun setSoundControlEnabled(enabled: Boolean) {
        // Dimming is only visual: the button keeps its enabled state and click handling, and the
        // timer is faded with it. For example, enabled false gives an alpha of 0.2 on both views.
        val alpha = if (enabled) 1f else 0.2f
        mSoundControlView.setAlpha(alpha)
        mTimerView.setAlpha(alpha)
    }

    /**
     * Section-specific styling values read by SoundListGrenadineCell.initUI and its toolbar. The
     * setters are private, so the values change only through generateParameters.
     */
    open class SoundGrenadineCellUIParameters : CommonListCellBaseUIParameters() {

        var mShowInfosBottom: Boolean = true
            private set
        var mShowInfosBottom2: Boolean = true
            private set
        var mShowToolbar: Boolean = true
            private set
        var mTimerFont = GBSettingsFont()
            private set
        var mPlayIconColor = GBUIColor()
            private set
        var mPlayIconBackgroundColor = GBUIColor()
            private set
        var mPauseIconColor = GBUIColor()
            private set
        var mPauseIconBackgroundColor = GBUIColor()
            private set
        var mActionIconSelectedColor = GBUIColor()
            private set
        var mActionIconColor = GBUIColor()
            private set

        /**
         * Fills the base fields through super first, then overrides the divider and text font and
         * adds the cell-specific flags and colours. It returns the same instance so the call can
         * be chained.
         */
        override fun generateParameters(sectionId: String
        ): SoundGrenadineCellUIParameters {
            super.generateParameters(sectionId)

            mDividerColor = Settings.getGbsettingsSectionsSeparatorColor(sectionId)
            mShowInfosBottom = Settings.getGbsettingsSectionsInfosBottomenabled(sectionId)
            mShowInfosBottom2 = Settings.getGbsettingsSectionsInfosBottom2enabled(sectionId)
            mShowToolbar = Settings.getGbsettingsSectionsShowToolbar(sectionId)

            mTextFont = Settings.getGbsettingsSectionsTextfont(sectionId)

            // Throws a NullPointerException if the section has no timer font configured.
            mTimerFont = Settings.getGbsettingsSectionsTimerFont(sectionId)!!

            // A transparent play-icon colour falls back to the section background colour, so the
            // icon stays visible against its oval. The pause icon uses the same fallback below.
            mPlayIconColor = GBUIColor(Settings.getGbsettingsSectionsPlayIconColor(sectionId))
            if (mPlayIconColor.isTransparent()) mPlayIconColor =
                GBUIColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionId))

            mPlayIconBackgroundColor = GBUIColor(Settings
                .getGbsettingsSectionsPlayIconBackgroundColor(sectionId))
            mPauseIconColor = GBUIColor(Settings.getGbsettingsSectionsPauseIconColor(sectionId))
            if (mPauseIconColor.isTransparent()) mPauseIconColor =
                GBUIColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionId))
            mPauseIconBackgroundColor = GBUIColor(Settings
                .getGbsettingsSectionsPauseIconBackgroundColor(sectionId))
            mActionIconSelectedColor = GBUIColor(Settings.getGbsettingsSectionsActionIconSelectedColor(sectionId))
            mActionIconColor = GBUIColor(Settings.getGbsettingsSectionsActionIconColor(sectionId))

            return this
        }
    }
}

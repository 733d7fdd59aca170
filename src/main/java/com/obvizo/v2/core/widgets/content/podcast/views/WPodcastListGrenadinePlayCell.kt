/*
 * A podcast list cell that shows a thumbnail, title, two info lines, a timer, a round play/pause
 * button, an optional toolbar and a separator. It is styled from per-widget settings. The nested
 * parameters class reads those settings by widget id in generateWidgetParameters, and the cell's
 * initUI applies them to the views that findViews looked up. At runtime updateSoundControlIcon
 * switches the button between play and pause through the view's selected and enabled flags, while
 * setSoundControlEnabled only dims the timer and button. The shape, border, shadow and clip
 * overrides read from the same parameters object.
 */
package com.obvizo.v2.core.widgets.content.podcast.views

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer

import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R.drawable
import com.obvizo.v2.R
import com.obvizo.v2.R.layout
import com.obvizo.v2.core.common.music.PlayerState
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.views.WidgetGrenadineCommonCell
import com.obvizo.v2.data.Settings

class WPodcastListGrenadinePlayCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        WidgetGrenadineCommonCell<WPodcastListGrenadinePlayCell.WPodcastTypeClassicPlayUIParameters>(context, attrs, defStyle) {

    /**
     * Layout resource that the init block inflates into the cell's content container.
     */
    private val ID = layout.widget_podcast_type_classic_play_cell

    lateinit var mCellThumbnailBkg: GBBackgroundViewV2
    lateinit var mCellThumbnail: GBImageView
    lateinit var mCellTitle: ItemTitleView
    lateinit var mCellInfos1: GBTextView
    lateinit var mCellInfos2: GBTextView
    lateinit var mCellSoundTimer: GBTextView
    lateinit var mCellPlayerIcon: GBImageView
    lateinit var mCellToolbar: CommonGrenadineListToolbar
    lateinit var mCellSeparator: View
    var mPlayerStateObserver: Observer<PlayerState>? = null
    var mPositionObserver: Observer<Long>? = null

    init {
        // attachToRoot is true, so the inflated views become children of cellContent and are
        // reachable by the findViewById calls in findViews.
        LayoutInflater.from(context).inflate(ID, cellContent, true)
    }

    /**
     * Assigns every lateinit view field. Reading any of them before this runs throws
     * UninitializedPropertyAccessException, so initUI and the sound-control methods depend on it
     * having run first.
     */
    override fun findViews() {
        mCellThumbnailBkg = findViewById(R.id.cell_thumbnail_bkg)
        mCellThumbnail = findViewById(R.id.cell_thumbnail)
        mCellTitle = findViewById(R.id.cell_title)
        mCellInfos1 = findViewById(R.id.cell_infos1)
        mCellInfos2 = findViewById(R.id.cell_infos2)
        mCellPlayerIcon = findViewById(R.id.cell_player_icon)
        mCellSoundTimer = findViewById(R.id.cell_sound_timer)
        mCellToolbar = findViewById(R.id.cell_toolbar)
        mCellSeparator = findViewById(R.id.cell_separator)
    }

    /**
     * Applies the settings gathered by
     * WPodcastTypeClassicPlayUIParameters.generateWidgetParameters. If that was not called, the
     * colors stay 0 and every optional part is shown.
     */
    override fun initUI(uiParameters: WPodcastTypeClassicPlayUIParameters) {
        super.initUI(uiParameters)

        val cpadding = uiParameters.getCellPadding()
        cellContent.setPadding(cpadding, cpadding, cpadding, cpadding)

        //Thumbnail shape
        val shape = WidgetsSettings.getGbsettingsWidgetsShape(uiParameters.mWidgetId)
        // The thumbnail shape is read straight from WidgetsSettings here, while applyShadow uses
        // mThumbShape from the parameters.
        mCellThumbnailBkg.setSettingsShape(shape)
        // GONE rather than INVISIBLE, so a hidden thumbnail also frees its space in the layout.
        mCellThumbnailBkg.setVisibility(if (uiParameters.mShowThumb) View.VISIBLE else View.GONE)
        mCellThumbnailBkg.shouldClipOnChild = true

        //Title
        val widgetId = uiParameters.mWidgetId
        mCellTitle.initWidgetUI(widgetId)
        mCellTitle.getTitleView().setGBSettingsFont(uiParameters.mTitleFont)

        //infos1
        mCellInfos1.setIsRtl(uiParameters.mIsRtl)
        mCellInfos1.setGBSettingsFont(uiParameters.mSubtitleFont)
        mCellInfos1.setVisibility(if (uiParameters.mShowInfosBottom) View.VISIBLE else View.GONE)

        //infos2
        mCellInfos2.setIsRtl(uiParameters.mIsRtl)
        mCellInfos2.setGBSettingsFont(uiParameters.mTextFont)
        mCellInfos2.setVisibility(if (uiParameters.mShowInfosBottom2) View.VISIBLE else View.GONE)

        //Layer sound
        val playRound = UiUtils.createOvalBackground(uiParameters.mPlayiconBackgroundcolor)
        val pauseRound = UiUtils.createOvalBackground(uiParameters.mPauseiconBackgroundcolor)
        val play = UiUtils.createColoredDrawable(DataManager.getVectorDrawableFromResource(drawable.transversal_player_play_button), uiParameters.mPlayiconColor)
        val pause = UiUtils.createColoredDrawable(DataManager.getVectorDrawableFromResource(drawable.transversal_player_pause_button), uiParameters.mPauseiconColor)

        // A StateListDrawable uses the first entry whose states match, in the order they were
        // added. Selected is therefore checked before enabled, and a selected view shows pause
        // whatever its enabled flag. A view that is neither selected nor enabled matches no entry
        // and draws nothing, but updateSoundControlIcon never sets that combination.
        val playPause = StateListDrawable()
        playPause.addState(intArrayOf(android.R.attr.state_selected), pause)
        playPause.addState(intArrayOf(android.R.attr.state_enabled), play)

        // The same state order as the icon, so the oval background always changes color together
        // with the glyph.
        val roundPlayPause = StateListDrawable()
        roundPlayPause.addState(intArrayOf(android.R.attr.state_selected), pauseRound)
        roundPlayPause.addState(intArrayOf(android.R.attr.state_enabled), playRound)

        mCellPlayerIcon.setImageDrawable(playPause)
        mCellPlayerIcon.setBackground(roundPlayPause)

        mCellSoundTimer.setGBSettingsFont(uiParameters.mTimerfont)

        //Toolbar
        if (uiParameters.mShowToolbar) {
            val sectionId = uiParameters.mSectionId

            val tbUIParams = CommonGrenadineListToolbar.CommonGrenadineListToolbarUIParams(sectionId)
            tbUIParams.actionIconColor = uiParameters.mActionColor
            tbUIParams.actionIconSelectedColor = uiParameters.mActionSelectedcolor
            tbUIParams.commentsEnabled = true
            tbUIParams.bookmarksEnabled = true

            mCellToolbar.initUI(tbUIParams)
            mCellToolbar.setVisibility(View.VISIBLE)
        } else {
            mCellToolbar.setVisibility(View.GONE)
        }

        mCellSeparator.setBackgroundColor(uiParameters.mDividerColor)
    }

    /**
     * Only changes alpha. The enabled and selected flags, and so the drawable states, are left
     * untouched. For example, false gives 0.2 opacity on both views.
     */
    fun setSoundControlEnabled(enabled: Boolean) {
        val alpha = if (enabled) 1f else 0.2f
        mCellSoundTimer.setAlpha(alpha)
        mCellPlayerIcon.setAlpha(alpha)

    }

    /**
     * Traced through the state lists: PLAYING sets selected and enabled, which shows pause. PAUSED
     * and STOPPED set not selected and enabled, which shows play. LOADING sets selected and
     * disabled, which still shows pause. Null or any other status leaves the icon as it was.
     */
    fun updateSoundControlIcon(status: PlayerStatus?) {
        when (status) {
            PlayerStatus.PLAYING -> {
                mCellPlayerIcon.isSelected = true
                mCellPlayerIcon.isEnabled = true
            }
            PlayerStatus.PAUSED,
            PlayerStatus.STOPPED -> {
                mCellPlayerIcon.isSelected = false
                mCellPlayerIcon.isEnabled = true
            }
            PlayerStatus.LOADING -> {
                mCellPlayerIcon.isSelected = true
                mCellPlayerIcon.isEnabled = false
            }
            else -> {}
        }
    }

    /**
     * When the shape should not be on the cell, asNoShape is passed. The background shape is still
     * handed to manageCellShape.
     */
    override fun applyShape() {
        val shFlags =
                if (uiParameters.shapeOnCell) GBBackgroundShapeInfo() else GBBackgroundShapeInfo.asNoShape
        val cellShape = uiParameters.mBackgroundShape
        manageCellShape(cellShape, shFlags)
    }

    override fun applyBorder() {
        manageCellBorder(uiParameters.getCellBorder())
    }

    /**
     * The cell shadow takes precedence. The thumbnail gets the shadow only when shadowOnCell is
     * false and shadowOnThumb is true, so at most one of the two is shadowed.
     */
    override fun applyShadow() {
        // get the gbsettings shadow, if null or disable dont do anything
        val gbShadow = uiParameters.mShadow
        if (gbShadow == null || !gbShadow.isEnabled) return

        if (uiParameters.shadowOnCell) {
            val cellShape = uiParameters.mBackgroundShape
            manageCellShadow(gbShadow, cellShape)
        } else if (uiParameters.shadowOnThumb) {
            val thumbShape = uiParameters.mThumbShape
            mCellThumbnailBkg.setSettingsShadow(gbShadow, thumbShape)
        }
    }

    override fun applyParentsClips() {
        GBUiUtils.setParentsClipsUntil(cellContent, false, this)
    }

    /**
     * Setters are private, so values change only inside generateWidgetParameters. Before that call
     * the icon and action colors are 0 and the info lines and toolbar default to shown.
     */
    class WPodcastTypeClassicPlayUIParameters : GrenadineWidgetUIParams() {

        var mTimerfont: GBSettingsFont = GBSettingsFont()
            private set

        var mPlayiconBackgroundcolor: Int = 0
            private set

        var mPlayiconColor: Int = 0
            private set

        var mPauseiconBackgroundcolor: Int = 0
            private set

        var mPauseiconColor: Int = 0
            private set

        var mActionSelectedcolor: Int = 0
            private set

        var mActionColor: Int = 0
            private set

        var mShowInfosBottom: Boolean = true
            private set

        var mShowInfosBottom2: Boolean = true
            private set

        var mShowToolbar: Boolean = true
        private set

        var mInfosBottomTemplate: String = ""
        private set

        var mInfosBottom2Template: String = ""
        private set

        /**
         * The base call runs first, because mWidgetId and the background colors used by
         * fallbackIconColor are read after it. The method returns this, so the caller receives the
         * same filled-in instance.
         */
        override fun generateWidgetParameters(sectionId: String?, widgetId: String?): GrenadineWidgetUIParams {
            super.generateWidgetParameters(sectionId, widgetId)

            mTimerfont = WidgetsSettings.getGbsettingsWidgetsTimerfont(mWidgetId)

            mPlayiconBackgroundcolor = WidgetsSettings.getGbsettingsWidgetsPlayiconBackgroundcolor(mWidgetId)
            // Play and pause icon colors go through fallbackIconColor. Their background colors and
            // the action colors are used exactly as read.
            mPlayiconColor = fallbackIconColor(WidgetsSettings.getGbsettingsWidgetsPlayiconColor(mWidgetId))

            mPauseiconBackgroundcolor = WidgetsSettings.getGbsettingsWidgetsPauseiconBackgroundcolor(mWidgetId)
            mPauseiconColor = fallbackIconColor(WidgetsSettings.getGbsettingsWidgetsPauseiconColor(mWidgetId))

            mActionSelectedcolor = WidgetsSettings.getGbsettingsWidgetsActioniconSelectedcolor(mWidgetId)
            mActionColor = WidgetsSettings.getGbsettingsWidgetsActioniconColor(mWidgetId)

            mShowInfosBottom = WidgetsSettings.getGbsettingsWidgetsInfosbottomEnabled(mWidgetId)
            mShowInfosBottom2 = WidgetsSettings.getGbsettingsWidgetsInfosbottom2Enabled(mWidgetId)
            mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowToolbar(mWidgetId)
            mInfosBottomTemplate = WidgetsSettings.getGbsettingsWidgetsInfosbottomTemplate(mWidgetId)
            mInfosBottom2Template = WidgetsSettings.getGbsettingsWidgetsInfosbottom2Template(mWidgetId)

            return this
        }

        /**
         * Return the icon passed color, otherwise fallback colors:
         * - cell bg color, then widget bg color if it's not transparent
         * - background color
         * @param color the passed color
         * @return the color to use
         */
        private fun fallbackIconColor(color: Int): Int {
            // A color of 0 counts as unset, and the first nonzero source wins. For example, if the
            // play color is 0 and mCellBackgroundColor is nonzero, the cell background color
            // setting is fetched and returned. If that is also 0 and the widget background is
            // nonzero, the widget background setting is used. Otherwise the global background
            // color is used.
            return when {
                color != 0 -> color
                mCellBackgroundColor != 0 -> WidgetsSettings.getGbsettingsWidgetsCellbackgroundcolor(mWidgetId)
                mWidgetBackgroundColor != 0 -> WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(mWidgetId)
                else -> Settings.getGbsettingsBackgroundcolor()
            }
        }

    }
}

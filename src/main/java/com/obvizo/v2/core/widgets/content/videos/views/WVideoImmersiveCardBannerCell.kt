/*
 * An immersive card banner cell for video items: it inflates a video-specific content layout into
 * the inherited content container, binds its child views and styles them from per-widget settings.
 * The nested parameters class loads fonts, colors, visibility flags and info templates from
 * WidgetsSettings, keyed by widget id, and returns itself so that initUI gets a filled object.
 * initUI reads lateinit views that only findViews assigns, so findViews has to run first. The play
 * icon is placed in two steps: its margin is set at once, and a one-shot pre-draw listener does
 * the final placement.
 */
package com.obvizo.v2.core.widgets.content.videos.views

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.OneShotPreDrawListener

import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.grenadine.immersive.ImmersiveCardBannerLinesLimits
import com.obvizo.v2.core.common.views.grenadine.immersive.views.WImmersiveCardBannerCell
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.widgets.WidgetsSettings

class WVideoImmersiveCardBannerCell: WImmersiveCardBannerCell<WVideoImmersiveCardBannerCell.WVideoImmersiveCardBannerCellUIParameters> {

    /**
     * Layout resource that every constructor path inflates into mContentContainer.
     */
    private val ID = R.layout.widget_video_immersive_card_banner_cell_content

    /**
     * These views, and the ones below, are assigned only in findViews; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mInfosTopView : GBTextView
    lateinit var mTitleView : ItemTitleView
    lateinit var mInfosBottom1View : GBTextView
    lateinit var mBottomContainer: GBLinearLayout
    lateinit var mAuthorAvatarView : AuthorDefaultAvatarView
    lateinit var mAuthorNameAndInfosBottom2View : GBTextView
    lateinit var mToolbarView : CommonGrenadineListToolbar
    lateinit var mContainerPlayIconDuration: GBConstraintLayout
    lateinit var mPlayIcon: GBImageView
    lateinit var mDuration: GBTextView


    /**
     * Each secondary constructor chains down to the three-argument one, with attrs null and
     * defStyleAttr 0 as defaults, so inflation always happens exactly once.
     */
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        // The height is forced to MATCH_PARENT before inflating so the inflated content fills the
        // card's height. This relies on the super constructor having already given
        // mContentContainer its layout params.
        mContentContainer.layoutParams.height  = LinearLayout.LayoutParams.MATCH_PARENT
        // attachToRoot is true, so the inflated views become direct children of mContentContainer
        // and findViewById can reach them.
        LayoutInflater.from(context).inflate(ID, mContentContainer, true)
    }


    /**
     * Every property has a private setter, so values change only through generateWidgetParameters.
     * Until that runs, the duration and play icon are shown, the play icon is white and every
     * other flag is false.
     */
    class WVideoImmersiveCardBannerCellUIParameters: WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams() {
        var mInfosFont = GBSettingsFont()
            private set
        var mAuthorFont = GBSettingsFont()
            private set
        var mActionIconColor = 0
            private set
        var mActionIconSelectedColor = 0
            private set
        var mAuthorAvatarEnabled = false
            private set
        var mInfosTopEnabled = false
            private set
        var mInfosBottom1Enabled = false
            private set
        var mInfosBottom2Enabled = false
            private set
        var mShowAuthor = false
            private set
        var mShowToolbar = false
            private set
        var mInfosTopTemplate: String = ""
            private set
        var mInfosBottom1Template: String = ""
            private set
        var mInfosBottom2Template: String = ""
            private set
        var mShowDuration = true
            private set
        var mShowPlayIcon = true
            private set
        var mPlayIconColor = Color.WHITE
            private set
        var mPlayIconBackground = GBSettingsBackground()
            private set

        override fun generateWidgetParameters(
            sectionId: String?,
            widgetId: String?
        ): WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams {
            // super runs first so the inherited fields are filled. The title, subtitle and text
            // fonts it set are then overwritten with the immersive-card specific fonts.
            super.generateWidgetParameters(sectionId, widgetId)
            mInfosFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardInfosfont(widgetId)
            mTitleFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardTitlefont(widgetId)
            mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardSubtitlefont(widgetId)
            mTextFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardTextfont(widgetId)
            mAuthorFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardAuthorfont(widgetId)
            mActionIconColor =
                WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconColor(widgetId)
            mActionIconSelectedColor =
                WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconSelectedcolor(widgetId)
            mAuthorAvatarEnabled =
                WidgetsSettings.getGbsettingsWidgetsAuthoravatarenabled(widgetId)
            mInfosTopEnabled = WidgetsSettings.getGbsettingsWidgetsInfostopEnabled(widgetId)
            mInfosTopTemplate = WidgetsSettings.getGbsettingsWidgetsInfostopTemplate(widgetId)
            mInfosBottom1Enabled = WidgetsSettings.getGbsettingsWidgetsInfosbottomEnabled(widgetId)
            mInfosBottom1Template =
                WidgetsSettings.getGbsettingsWidgetsInfosbottomTemplate(widgetId)
            mInfosBottom2Enabled =
                WidgetsSettings.getGbsettingsWidgetsInfosbottom2Enabled(widgetId)
            mInfosBottom2Template =
                WidgetsSettings.getGbsettingsWidgetsInfosbottom2Template(widgetId)
            mShowAuthor = WidgetsSettings.getGbsettingsWidgetsShowAuthor(widgetId)
            mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowToolbar(widgetId)
            mShowDuration =
                WidgetsSettings.getGbsettingsWidgetsShowduration(widgetId)
            mShowPlayIcon =
                WidgetsSettings.getGbsettingsWidgetsShowplayicon(widgetId)
            // A stored color of 0 counts as unset and becomes white. For example, 0 gives
            // Color.WHITE, while 0xFF00FF00 is kept. As a result, fully transparent black cannot
            // be chosen for the icon.
            mPlayIconColor =
                fallbackPlayIconColor(WidgetsSettings.getGbsettingsWidgetsPlayiconColor(widgetId))
            // The builder is given black, 0.5 opacity and a blur effect as defaults for the play
            // icon backdrop.
            mPlayIconBackground =
                GBSettingsBackground.Builder(
                    WidgetsSettings.getGbsettingsWidgetsPlayiconBackgroundNode(
                        widgetId
                    )
                )
                    .setDefaultColor(Color.BLACK)
                    .setDefaultOpacity(0.5f)
                    .setDefaultTransparencyEffect(GBSettingsBackground.TransparencyEffectType.BLUR)
                    .build()
            // Returning this hands the subclass instance back through the base return type, so
            // callers can cast it to WVideoImmersiveCardBannerCellUIParameters.
            return this
        }

        private fun fallbackPlayIconColor(playIconColor: Int): Int = if (playIconColor == 0) Color.WHITE else playIconColor

    }

    /**
     * Each lookup infers its view type from the lateinit field it assigns. A mismatch between a
     * layout id and a field type fails with a cast error at this point.
     */
    override fun findViews() {
        mInfosTopView = findViewById(R.id.immersive_cell_infosTop)
        mTitleView = findViewById(R.id.immersive_cell_title)
        mInfosBottom1View = findViewById(R.id.immersive_cell_infosBottom1)
        mBottomContainer = findViewById(R.id.immersive_cell_bottom_container)
        mAuthorAvatarView = findViewById(R.id.immersive_cell_author_avatar)
        mAuthorNameAndInfosBottom2View = findViewById(R.id.immersive_cell_author_name_and_infosBottom2)
        mToolbarView = findViewById(R.id.immersive_cell_toolbar)
        mContainerPlayIconDuration = findViewById(R.id.immersive_cell_container_play_duration)
        mPlayIcon = findViewById(R.id.immersive_cell_play_icon)
        mDuration = findViewById(R.id.immersive_cell_duration)
    }

    override fun initUI(uiParameters : WVideoImmersiveCardBannerCellUIParameters) {
        // The base styling is applied first; the video-specific views are configured after it.
        super.initUI(uiParameters)

        // Duration & Play icon
        initPlayIconDurationContainer(uiParameters)
        // The play/duration container is mirrored for right-to-left layouts.
        mContainerPlayIconDuration.setIsRtl(uiParameters.mIsRtl)


        // The duration badge is black at 60% opacity. Its corner radius comes from the card's
        // background shape, so it follows the card's rounding.
        val transparentBlackBackground: Int = UiUtils.addOpacity(Color.BLACK, 0.6f)
        mDuration.background =
            UiUtils.createRectangleBackground(transparentBlackBackground, uiParameters.mBackgroundShape.getRadiusBasedOnType(false))

        // The circular backdrop combines the configured color with its opacity. With the builder
        // defaults, this is black at 0.5.
        val playIconBackground = UiUtils.createOvalBackground(UiUtils.addOpacity(uiParameters.mPlayIconBackground.color, uiParameters.mPlayIconBackground.opacity))
        val playIcon = DataManager.getVectorDrawableFromResource(R.drawable.transversal_player_play_button)
        // The vector play icon is tinted with mPlayIconColor, which is white when no color is
        // configured.
        val coloredPlayIcon = UiUtils.createColoredDrawable(playIcon, uiParameters.mPlayIconColor)
        mPlayIcon.setImageDrawable(coloredPlayIcon)
        mPlayIcon.background = playIconBackground

        // top
        mInfosTopView.setIsRtl(uiParameters.mIsRtl)
        mInfosTopView.setGBSettingsFont(uiParameters.mInfosFont)
        mInfosTopView.setMaxLines(ImmersiveCardBannerLinesLimits.infoTopLines())

        // title
        mTitleView.initWidgetUI(uiParameters.mWidgetId)
        mTitleView.getTitleView().setGBSettingsFont(uiParameters.mTitleFont)
        mTitleView.getTitleView().ellipsize = TextUtils.TruncateAt.END
        // run lets mCurrentMode resolve on ImmersiveCardBannerLinesLimits. Big and Medium modes
        // allow 5 title lines, Small allows 3. Because the when is an expression with no else
        // branch, adding a mode requires a new branch here.
        mTitleView.getTitleView().maxLines = ImmersiveCardBannerLinesLimits.run {
            when (mCurrentMode) {
                ImmersiveCardBannerLinesLimits.ImmersiveCardLimitMode.ModeBig, ImmersiveCardBannerLinesLimits.ImmersiveCardLimitMode.ModeMedium -> 5
                ImmersiveCardBannerLinesLimits.ImmersiveCardLimitMode.ModeSmall -> 3
            }
        }

        // bottom 1
        mInfosBottom1View.setIsRtl(uiParameters.mIsRtl)
        // The first bottom info line uses the subtitle font, not mInfosFont, which is used only by
        // the top info line.
        mInfosBottom1View.setGBSettingsFont(uiParameters.mSubtitleFont)
        mInfosBottom1View.setMaxLines(ImmersiveCardBannerLinesLimits.infoBottom1Lines())

        // bottom 2
        mBottomContainer.setIsRtl(uiParameters.mIsRtl)
        // The avatar is hidden when either flag is false. For example, mAuthorAvatarEnabled true
        // with mShowAuthor false still hides it. This method never sets it back to VISIBLE.
        if(!uiParameters.mAuthorAvatarEnabled || !uiParameters.mShowAuthor) {
            mAuthorAvatarView.visibility = View.GONE
        }
        mAuthorNameAndInfosBottom2View.setIsRtl(uiParameters.mIsRtl)

        // Toolbar
        val toolbarParams =
            CommonGrenadineListToolbar.CommonGrenadineListToolbarUIParams(uiParameters.mSectionId)
        toolbarParams.isRTL = uiParameters.mIsRtl
        toolbarParams.actionIconColor = uiParameters.mActionIconColor
        toolbarParams.actionIconSelectedColor = uiParameters.mActionIconSelectedColor
        mToolbarView.initUI(toolbarParams)
        mToolbarView.visibility = if (uiParameters.mShowToolbar) View.VISIBLE else View.GONE
    }

    /**
     * This only maps mShowPlayIcon onto setPlayVisibility. mShowDuration is not read here.
     */
    private fun initPlayIconDurationContainer(uiParams: WVideoImmersiveCardBannerCellUIParameters){
        if(uiParams.mShowPlayIcon){
            setPlayVisibility(true)
        }else{
            setPlayVisibility(false)
        }
    }

    /**
     * The play icon's top margin is set right away. Placement that depends on measured sizes is
     * deferred to the next pre-draw pass, where PlayIconAndDurationPositionOnPreDraw receives the
     * gutter and margin. OneShotPreDrawListener removes itself after that single pass.
     */
    fun updatePlayIconAndDurationPosition() {
        val gutter = resources.getDimensionPixelSize(R.dimen.common_gutter)
        val playIconMarginTop = resources.getDimensionPixelSize(R.dimen.video_widget_immersive_card_play_icon_margin_top)
        val layoutParams = mPlayIcon.layoutParams
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, playIconMarginTop, 0, 0)
        // Reassigning the layout params requests a new layout, so the new margin is measured
        // before the pre-draw callback runs.
        mPlayIcon.layoutParams = layoutParams
        // Final positioning happens on the next pre-draw pass
        OneShotPreDrawListener.add(
            this,
            PlayIconAndDurationPositionOnPreDraw(
                this,
                gutter,
                playIconMarginTop
            )
        )
    }

    /**
     * GONE rather than INVISIBLE, so a hidden icon also gives up its space in the container.
     */
    fun setPlayVisibility(visible: Boolean) {
        mPlayIcon.visibility = if(visible) View.VISIBLE else View.GONE
    }
}

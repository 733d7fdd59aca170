/*
 * A video card cell that inflates its content layout into the inherited content container, finds
 * its child views, and styles them from a per-widget parameters object.
 * WVideoVisualCardsCellUIParameters.generateWidgetParameters reads every setting from
 * WidgetsSettings, and initUI only reads those fields, so it sees the declared defaults if that
 * call has not run. The play icon and the duration badge are built in code rather than taken from
 * the layout. They are re-attached to mSlideshow.mRootContainer on each initUI, after being
 * detached if they already have a parent. The parameters object also chooses a default thumbnail
 * bitmap from an image, a gradient or a solid colour.
 */
package com.obvizo.v2.core.widgets.content.videos.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.graphics.drawable.toBitmap

import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.common.views.grenadine.visual.VisualCardsLinesLimits
import com.obvizo.v2.core.common.views.grenadine.visual.views.WVisualGrenadineCell2
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.WidgetsSettings

class WVideoVisualCardsCell : WVisualGrenadineCell2<WVideoVisualCardsCell.WVideoVisualCardsCellUIParameters> {
    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        // Passing true attaches the inflated views straight to mContentContainer, so findViewById
        // on this cell can reach the ids used in findViews.
        LayoutInflater.from(context).inflate(
            contentLayoutResId,
            mContentContainer,
            true,
        )
        // This writes through the existing layoutParams object, so it throws if no layout params
        // have been set on the cell by the end of the super constructor.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    lateinit var mInfosTopView: GBTextView
    lateinit var mTitleView: ItemTitleView
    lateinit var mInfosBottom1View: GBTextView
    lateinit var mAuthorAvatarView: AuthorDefaultAvatarView
    lateinit var mAuthorNameAndInfosBottom2View: GBTextView
    lateinit var mToolbarView: CommonGrenadineListToolbar
    lateinit var mPlayIcon: GBImageView
    lateinit var mDuration: GBTextView

    private val contentLayoutResId: Int
        get() = R.layout.widget_video_visual_cards_cell_content

    /**
     * The first six views come from the inflated layout, but the play icon and duration are new
     * instances on every call and have no parent until initPlayIcon and initDuration add them.
     */
    override fun findViews() {
        mInfosTopView = findViewById(R.id.visual_cell_infosTop)
        mTitleView = findViewById(R.id.visual_cell_title)
        mInfosBottom1View = findViewById(R.id.visual_cell_infosBottom1)
        mAuthorAvatarView = findViewById(R.id.visual_cell_author_avatar)
        mAuthorNameAndInfosBottom2View = findViewById(R.id.visual_cell_author_name_and_infosBottom2)
        mToolbarView = findViewById(R.id.visual_cell_toolbar)
        mPlayIcon = GBImageView(context)
        mDuration = GBTextView(context)
    }

    override fun initUI(uiParameters: WVideoVisualCardsCellUIParameters) {
        super.initUI(uiParameters)
        // The oval's colour is the play icon background colour with its opacity applied; with the
        // builder defaults below this is black at 0.5 opacity.
        val gradientDrawable: GradientDrawable =
            UiUtils.createOvalBackground(
                UiUtils.addOpacity(
                    uiParameters.mPlayIconBackground.getColor(),
                    uiParameters.mPlayIconBackground.getOpacity(),
                ),
            )
        val playIconDrawable =
            UiUtils.createColoredDrawable(
                DataManager.getVectorDrawableFromResource(R.drawable.transversal_player_play_button),
                uiParameters.mPlayIconColor,
            )

        // Both drawables are built even when the icon is hidden; when shown, initPlayIcon runs
        // after the drawable and background are set.
        if (uiParameters.mShowPlayIcon) {
            mPlayIcon.setVisibility(VISIBLE)
            mPlayIcon.setImageDrawable(playIconDrawable)
            mPlayIcon.background = gradientDrawable
            initPlayIcon()
        } else {
            mPlayIcon.setVisibility(GONE)
        }
        // The duration badge is sized, styled and attached on every initUI call, whatever
        // mShowDuration holds.
        initDuration(uiParameters)

        mInfosTopView.setIsRtl(uiParameters.mIsRtl)
        mInfosTopView.setGBSettingsFont(uiParameters.mInfosFont)
        mInfosTopView.maxLines = VisualCardsLinesLimits.infoTopLines()

        // The widget-level init runs first, then the font, line limit and end ellipsis go on the
        // inner titleView, so long titles are cut with an ellipsis after titleLines() lines.
        with(mTitleView) {
            initWidgetUI(uiParameters.mWidgetId)
            titleView.setGBSettingsFont(uiParameters.mTitleFont)
            titleView.maxLines = VisualCardsLinesLimits.titleLines()
            titleView.ellipsize = TextUtils.TruncateAt.END
        }

        with(mInfosBottom1View) {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mSubtitleFont)
            maxLines = VisualCardsLinesLimits.infoBottom1Lines()
        }

        // Author
        findViewById<GBLinearLayout>(R.id.visual_cell_bottom_container).setIsRtl(uiParameters.mIsRtl)

        // The avatar is hidden if either the avatar setting or the author setting is off; this
        // method only ever hides it and never makes it visible again.
        if (!uiParameters.mAuthorAvatarEnabled || !uiParameters.mShowAuthor) {
            mAuthorAvatarView.setVisibility(GONE)
        }

        mAuthorNameAndInfosBottom2View.setIsRtl(uiParameters.mIsRtl)


        // The toolbar takes the section id plus the RTL flag and both action icon colours, and is
        // shown or hidden only by mShowToolbar.
        mToolbarView.also {
            it.initUI(
                CommonGrenadineListToolbar.CommonGrenadineListToolbarUIParams(uiParameters.mSectionId).also {
                    it.isRTL = uiParameters.mIsRtl
                    it.actionIconColor = uiParameters.mActionIconColor
                    it.actionIconSelectedColor = uiParameters.mActionIconSelectedColor
                },
            )
            it.visibility = if (uiParameters.mShowToolbar) VISIBLE else GONE
        }
    }

    /**
     * The icon is a fixed square centred in the slideshow root, with equal padding on all four
     * sides shrinking the drawn glyph inside its round background.
     */
    private fun initPlayIcon() {
        val padding = resources.getDimensionPixelSize(R.dimen.video_widget_visual_cards_play_icon_padding)
        val size = resources.getDimensionPixelSize(R.dimen.video_widget_visual_cards_play_icon_size)

        mPlayIcon.apply {
            layoutParams =
                FrameLayout.LayoutParams(size, size).apply {
                    gravity = Gravity.CENTER
                }
            setPadding(padding, padding, padding, padding)
        }
        // A view that already has a parent makes addView throw, so a second initUI must detach the
        // icon before adding it again.
        if (mPlayIcon.parent != null) mSlideshow.mRootContainer.removeView(mPlayIcon)

        mSlideshow.mRootContainer.addView(mPlayIcon)
    }

    /**
     * The badge is pinned to the end edge of the slideshow root as a translucent black rounded
     * rectangle with white text and symmetric padding.
     */
    private fun initDuration(parameters: WVideoVisualCardsCellUIParameters) {
        val paddingTopAndBottom =
            resources.getDimensionPixelSize(
                R.dimen.video_widget_visual_cards_duration_padding_bottom_top,
            )
        val paddingEndAndStart =
            resources.getDimensionPixelSize(
                R.dimen.video_widget_visual_cards_duration_padding_end_start,
            )
        mDuration.apply {
            layoutParams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).also {
                    it.marginEnd =
                        resources.getDimensionPixelSize(
                            R.dimen.video_widget_visual_cards_duration_margin_start,
                        )
                    // Inside apply, layoutParams still means the view's current params, not the
                    // new ones being built; on the first call they are null, so left, right and
                    // bottom become 0, while later calls keep the previous values and replace only
                    // the top margin.
                    it.setMargins(
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
                        resources.getDimensionPixelSize(
                            R.dimen.video_widget_visual_cards_duration_margin_top,
                        ),
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
                    )
                    // END follows the layout direction, so the badge sits at the right edge in LTR
                    // and the left edge in RTL.
                    it.gravity = Gravity.END
                }
            setPadding(
                paddingEndAndStart,
                paddingTopAndBottom,
                paddingEndAndStart,
                paddingTopAndBottom,
            )
            // The fill is black at 0.6 opacity, and the corner radius comes from the widget's
            // background shape so the badge matches the card corners.
            background =
                UiUtils.createRectangleBackground(
                    UiUtils.addOpacity(
                        Color.BLACK,
                        0.6f,
                    ),
                    parameters.mBackgroundShape.getRadiusBasedOnType(false),
                )

            // px to dp conversion
            textSize =
                UiUtils.convertPixelsToDp(
                    resources.getDimensionPixelSize(R.dimen.video_widget_visual_cards_duration_text_size),
                ).toFloat()
            setTextColor(Color.WHITE)
        }
        // The badge is detached before being added again for the same reason as the play icon.
        if (mDuration.parent != null) mSlideshow.mRootContainer.removeView(mDuration)
        mSlideshow.mRootContainer.addView(mDuration)
    }

    /**
     * Each field is set only by generateWidgetParameters and is read-only outside this class;
     * until that call runs, initUI sees the defaults declared here.
     */
    class WVideoVisualCardsCellUIParameters : GrenadineWidgetUIParams() {
        var mActionIconColor = 0
            private set

        var mActionIconSelectedColor = 0
            private set

        var mAuthorAvatarEnabled = false
            private set

        var mInfosBottom2Enabled = false
            private set

        var mInfosBottomEnabled = false
            private set

        var mInfosTopEnabled = false
            private set
        var mShowAuthor = false
            private set
        var mShowToolbar = false
            private set

        var mInfosFont = GBSettingsFont()
            private set

        var mAuthorFont = GBSettingsFont()
            private set

        var mInfosTopTemplate = ""
            private set

        var mInfosBottomTemplate = ""
            private set

        var mInfosBottom2Template = ""
            private set
        /**
         * Play icon and duration default to on, while the other toggles default to off.
         */
        var mShowPlayIcon = true
            private set
        var mPlayIconColor = Color.WHITE
            private set

        var mPlayIconBackground = GBSettingsBackground()
            private set

        var mShowDuration = true
            private set

        private var mPagerOnColor = Color.WHITE

        /**
         * The superclass fills its shared fields first, then each setting here is read for the
         * given widgetId.
         */
        override fun generateWidgetParameters(
            sectionId: String?,
            widgetId: String?,
        ): GrenadineWidgetUIParams {
            super.generateWidgetParameters(sectionId, widgetId)

            mInfosFont =
                WidgetsSettings.getGbsettingsWidgetsInfosfont(widgetId)
            mAuthorFont =
                WidgetsSettings.getGbsettingsWidgetsAuthorfont(widgetId)

            mActionIconColor =
                WidgetsSettings.getGbsettingsWidgetsActioniconColor(widgetId)
            mActionIconSelectedColor =
                WidgetsSettings.getGbsettingsWidgetsActioniconSelectedcolor(widgetId)

            mAuthorAvatarEnabled =
                WidgetsSettings.getGbsettingsWidgetsAuthoravatarenabled(widgetId)

            mInfosTopEnabled =
                WidgetsSettings.getGbsettingsWidgetsInfostopEnabled(widgetId)

            mInfosTopTemplate =
                WidgetsSettings.getGbsettingsWidgetsInfostopTemplate(widgetId)

            mInfosBottomEnabled =
                WidgetsSettings.getGbsettingsWidgetsInfosbottomEnabled(widgetId)

            mInfosBottomTemplate =
                WidgetsSettings.getGbsettingsWidgetsInfosbottomTemplate(widgetId)

            mInfosBottom2Enabled =
                WidgetsSettings.getGbsettingsWidgetsInfosbottom2Enabled(widgetId)

            mInfosBottom2Template =
                WidgetsSettings.getGbsettingsWidgetsInfosbottom2Template(widgetId)

            mShowAuthor = WidgetsSettings.getGbsettingsWidgetsShowAuthor(widgetId)
            mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowToolbar(widgetId)
            mPagerOnColor = WidgetsSettings.getGbsettingsWidgetsPagerOnColor(mWidgetId)

            // A stored colour of 0 is fully transparent black and is treated as unset: 0x00000000
            // becomes white, while opaque black 0xFF000000 is kept.
            mPlayIconColor = fallbackPlayIconColor(WidgetsSettings.getGbsettingsWidgetsPlayiconColor(widgetId))
            // The builder gets a default of black, 0.5 opacity and a blur transparency effect
            // alongside the stored background node.
            mPlayIconBackground =
                GBSettingsBackground.Builder(
                    WidgetsSettings.getGbsettingsWidgetsPlayiconBackgroundNode(widgetId),
                )
                    .setDefaultColor(Color.BLACK)
                    .setDefaultOpacity(0.5f)
                    .setDefaultTransparencyEffect(GBSettingsBackground.TransparencyEffectType.BLUR)
                    .build()

            mShowDuration = WidgetsSettings.getGbsettingsWidgetsShowduration(widgetId)
            mShowPlayIcon = WidgetsSettings.getGbsettingsWidgetsShowplayicon(widgetId)

            // if no thumbnail image fallback to thumbnail background
            val thumbnailBackground = WidgetsSettings.getGbsettingsWidgetsThumbBackground(widgetId)
            // The order of preference is the settings image, then the gradient if enabled, then
            // the solid colour; with no thumbnail settings at all, a light grey colour bitmap is
            // used.
            if (thumbnailBackground != null) {
                // The bitmap is cleared first so a value from an earlier call cannot survive when
                // this widget has no image.
                mDefaultBitmap = null
                if (thumbnailBackground.image != null) {
                    // If this lookup returns null, the null check below falls through to the
                    // gradient or colour bitmap.
                    mDefaultBitmap = DataManager.instance().getSettingsBitmap(thumbnailBackground.image.imageUrl)
                }
                if (mDefaultBitmap == null) {
                    mDefaultBitmap =
                        if (thumbnailBackground.gradient.isEnabled) {
                            // The gradient drawable is rasterised into a 2 by 2 pixel bitmap.
                            UiUtils.generateGradientBackground(thumbnailBackground.gradient).toBitmap(2, 2)
                        } else {
                            UiUtils.generateColorBitmap(thumbnailBackground.color)
                        }
                }
            } else {
                mDefaultBitmap = UiUtils.generateColorBitmap(Color.parseColor("#f1f1f1"))
            }
            // The same instance is returned, now filled in, typed as the base params class.
            return this
        }

        /**
         * Maps 0 to white and returns any other colour unchanged.
         */
        private fun fallbackPlayIconColor(playIconColor: Int): Int {
            return if (playIconColor == 0) {
                Color.WHITE
            } else playIconColor
        }
    }
}

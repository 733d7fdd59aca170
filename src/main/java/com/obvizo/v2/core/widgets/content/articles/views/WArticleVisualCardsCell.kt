/*
 * Inflates an article card layout into the inherited content container, looks up its child views
 * and styles them from per-widget settings. The nested parameters class reads fonts, colors,
 * visibility flags and info templates from WidgetsSettings for one widget id, and builds a
 * placeholder thumbnail bitmap. The parameters must be filled by generateWidgetParameters before
 * initUI applies them. initUI reads the lateinit view fields, so findViews must have assigned them
 * first.
 */
package com.obvizo.v2.core.widgets.content.articles.views

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.toBitmap
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.common.views.grenadine.visual.VisualCardsLinesLimits
import com.obvizo.v2.core.common.views.grenadine.visual.views.WVisualGrenadineCell2
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.WidgetsSettings

class WArticleVisualCardsCell : WVisualGrenadineCell2<WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters> {

    /**
     * Layout resource that the three-argument constructor inflates into mContentContainer.
     */
    private val ID = R.layout.widget_article_visual_cards_cell_content

    /**
     * This and the other view fields below are assigned only in findViews; reading one before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mInfosTopView: GBTextView

    lateinit var mTitleView: ItemTitleView

    lateinit var mInfosBottom1View: GBTextView

    lateinit var mAuthorAvatarView: AuthorDefaultAvatarView

    lateinit var mAuthorNameAndInfosBottom2View: GBTextView

    lateinit var mToolbarView: CommonGrenadineListToolbar

    /**
     * The setters are private, so only generateWidgetParameters changes these values. Until it
     * runs, fonts are default objects, colors are 0, templates are empty and every flag is false.
     */
    class WArticleVisualCardsCellUIParameters : GrenadineWidgetUIParams() {

        var mInfosFont: GBSettingsFont = GBSettingsFont()
            private set
        var mAuthorFont: GBSettingsFont = GBSettingsFont()
            private set
        var mActionIconColor: Int = 0
            private set
        var mActionIconSelectedColor: Int = 0
            private set
        var mAuthorAvatarEnabled: Boolean = false
            private set
        var mInfosTopEnabled: Boolean = false
            private set
        var mInfosTopTemplate: String = ""
            private set
        var mInfosBottom1Enabled: Boolean = false
            private set
        var mInfosBottom1Template: String = ""
            private set
        var mInfosBottom2Enabled: Boolean = false
            private set
        var mInfosBottom2Template: String = ""
            private set
        var mShowAuthor: Boolean = false
            private set
        var mShowToolbar: Boolean = false
            private set
        private var mPagerOnColor: Int = Color.WHITE

        /**
         * The super call runs first so the inherited fields are set before this method adds its
         * own; mWidgetId is read further down. Returning this lets the call be chained.
         */
        override fun generateWidgetParameters(sectionId: String, widgetId: String): GrenadineWidgetUIParams {
            super.generateWidgetParameters(sectionId, widgetId)

            mInfosFont = WidgetsSettings.getGbsettingsWidgetsInfosfont(widgetId)
            mAuthorFont = WidgetsSettings.getGbsettingsWidgetsAuthorfont(widgetId)
            mActionIconColor = WidgetsSettings.getGbsettingsWidgetsActioniconColor(widgetId)
            mActionIconSelectedColor = WidgetsSettings.getGbsettingsWidgetsActioniconSelectedcolor(widgetId)
            mAuthorAvatarEnabled = WidgetsSettings.getGbsettingsWidgetsAuthoravatarenabled(widgetId)
            mInfosTopEnabled = WidgetsSettings.getGbsettingsWidgetsInfostopEnabled(widgetId)
            mInfosTopTemplate = WidgetsSettings.getGbsettingsWidgetsInfostopTemplate(widgetId)
            mInfosBottom1Enabled = WidgetsSettings.getGbsettingsWidgetsInfosbottom1Enabled(widgetId)
            mInfosBottom1Template = WidgetsSettings.getGbsettingsWidgetsInfosbottom1Template(widgetId)
            mInfosBottom2Enabled = WidgetsSettings.getGbsettingsWidgetsInfosbottom2Enabled(widgetId)
            mInfosBottom2Template = WidgetsSettings.getGbsettingsWidgetsInfosbottom2Template(widgetId)
            mShowAuthor = WidgetsSettings.getGbsettingsWidgetsShowAuthor(widgetId)
            mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowToolbar(widgetId)
            mPagerOnColor = WidgetsSettings.getGbsettingsWidgetsPagerOnColor(mWidgetId)
            // Placeholder thumbnail: settings image, else gradient/color, else light grey
            val bgSettings = WidgetsSettings.getGbsettingsWidgetsThumbBackground(widgetId)
            if (bgSettings != null) {
                // Reset before the lookup so that a bitmap left by an earlier call cannot stop the
                // fallbacks from running.
                mDefaultBitmap = null
                // A configured image is tried first; if getSettingsBitmap gives null, the gradient
                // or plain color below is used instead.
                if (bgSettings.image != null) mDefaultBitmap = DataManager.instance().getSettingsBitmap(bgSettings.image.imageUrl)
                if (mDefaultBitmap == null) {
                    if (bgSettings.gradient.isEnabled) {
                        // The gradient drawable is rasterized at only 2 by 2 pixels.
                        mDefaultBitmap = UiUtils.generateGradientBackground(bgSettings.gradient).toBitmap(2, 2)
                    } else {
                        mDefaultBitmap = UiUtils.generateColorBitmap(bgSettings.color)
                    }
                }
            } else {
                // With no thumbnail background settings, a fixed light grey bitmap is used.
                mDefaultBitmap = UiUtils.generateColorBitmap(Color.parseColor("#f1f1f1"))
            }
            return this
        }
    }

    /**
     * Delegates with null attributes, which then reach the three-argument constructor with default
     * style 0.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // With attachToRoot set to true, the card layout becomes a child of mContentContainer
        // rather than of this view.
        LayoutInflater.from(context).inflate(ID, mContentContainer, true)
        // This dereferences layoutParams, so it throws if the superclass constructor left them
        // unset.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun findViews() {
        mInfosTopView = findViewById(R.id.visual_cell_infosTop)
        mTitleView = findViewById(R.id.visual_cell_title)
        mInfosBottom1View = findViewById(R.id.visual_cell_infosBottom1)
        mAuthorAvatarView = findViewById(R.id.visual_cell_author_avatar)
        mAuthorNameAndInfosBottom2View = findViewById(R.id.visual_cell_author_name_and_infosBottom2)
        mToolbarView = findViewById(R.id.visual_cell_toolbar)
    }

    /**
     * The super call runs first. Each text view then gets RTL direction, a font and a line cap
     * from VisualCardsLinesLimits.
     */
    override fun initUI(uiParameters: WArticleVisualCardsCellUIParameters) {
        super.initUI(uiParameters)

        mInfosTopView.setIsRtl(uiParameters.mIsRtl)
        mInfosTopView.setGBSettingsFont(uiParameters.mInfosFont)
        mInfosTopView.setMaxLines(VisualCardsLinesLimits.infoTopLines())

        mTitleView.initWidgetUI(uiParameters.mWidgetId)
        // Font and line cap go to the inner text view of the title after it has been set up for
        // the widget. Text beyond titleLines is cut with an ellipsis at the end.
        mTitleView.getTitleView().setGBSettingsFont(uiParameters.mTitleFont)
        mTitleView.getTitleView().setMaxLines(VisualCardsLinesLimits.titleLines())
        mTitleView.getTitleView().setEllipsize(TextUtils.TruncateAt.END)

        mInfosBottom1View.setIsRtl(uiParameters.mIsRtl)
        // This line uses the inherited subtitle font, not mInfosFont.
        mInfosBottom1View.setGBSettingsFont(uiParameters.mSubtitleFont)
        mInfosBottom1View.setMaxLines(VisualCardsLinesLimits.infoBottom1Lines())

        findViewById<GBLinearLayout>(R.id.visual_cell_bottom_container).setIsRtl(uiParameters.mIsRtl)
        // Both flags must be true for the avatar to stay shown; for example, avatar enabled but
        // mShowAuthor false gives GONE. Nothing here sets it back to VISIBLE on a later call.
        if (!uiParameters.mAuthorAvatarEnabled || !uiParameters.mShowAuthor) mAuthorAvatarView.visibility = View.GONE
        // Only text direction is set on the combined author and second bottom info view; this
        // method sets no font or line cap for it.
        mAuthorNameAndInfosBottom2View.setIsRtl(uiParameters.mIsRtl)

        mToolbarView.run {
            // The toolbar gets its own parameters for this section, with RTL and both action icon
            // colors copied over.
            initUI(CommonGrenadineListToolbar.CommonGrenadineListToolbarUIParams(uiParameters.mSectionId).apply {
                isRTL = uiParameters.mIsRtl
                actionIconColor = uiParameters.mActionIconColor
                actionIconSelectedColor = uiParameters.mActionIconSelectedColor
            })
            // Unlike the avatar, the toolbar's visibility is set in both directions on every call.
            visibility = if (uiParameters.mShowToolbar) View.VISIBLE else View.GONE
        }
    }
}

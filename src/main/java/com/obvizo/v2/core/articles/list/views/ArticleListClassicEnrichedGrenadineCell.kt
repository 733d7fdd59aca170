/*
 * Builds one styled article row in a vertical list. The constructor inflates the layout into this
 * view and caches its children through findViews. The caller then builds an
 * ArticleClassicEnrichedGrenadineCellUIParameters for a section with generateParameters and passes
 * it to initUI once, which applies fonts, shapes, colours, shadows, thumb size and visibility.
 * showSeparator and applyCellSpacing can be called afterwards to adjust the row for its place in
 * the list. initUI only ever sets views to GONE and never back to VISIBLE, so it expects a freshly
 * inflated cell.
 */
package com.obvizo.v2.core.articles.list.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.common.views.shadow.GBExternalShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Vertical container whose children all come from the inflated layout rather than from code.
 */
class ArticleListClassicEnrichedGrenadineCell : LinearLayout {

    /**
     * Layout resource inflated by the constructor; its view ids must match those looked up in
     * findViews.
     */
    private val ID = R.layout.article_list_classic_enriched_grenadine_cell

    /**
     * Filled by findViews during construction, so they can be used by any method once the
     * constructor returns.
     */
    lateinit var mToolbarView: CommonGrenadineListToolbar
    lateinit var mCellShadow: GBExternalShadow
    lateinit var mCellContent: GBLinearLayout
    lateinit var mLeftThumbShadowContainer: FrameLayout
    lateinit var mLeftThumbShadow: GBExternalShadow
    lateinit var mLeftThumbView: GBImageView
    lateinit var mRightThumbShadowContainer: FrameLayout
    lateinit var mRightThumbShadow: GBExternalShadow
    lateinit var mRightThumbView: GBImageView
    lateinit var mTitleView: ItemTitleView
    lateinit var mInfosTopView: GBTextView
    lateinit var mInfosBottomView: GBTextView
    lateinit var mAuthorNameAndInfosBottom2View: GBTextView
    lateinit var mAvatarView: AuthorDefaultAvatarView
    lateinit var mCellSeparator: View
    lateinit var mBottomInfosContainer: View

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors both end here, so every instance is inflated and has
     * its children found.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot set to true, the layout's children are added straight into this
        // LinearLayout.
        inflater.inflate(ID, this, true)
        orientation = VERTICAL

        findViews()
    }

    fun findViews() {
        mCellShadow = findViewById(R.id.article_grenadine_cell_shadow)
        mCellContent = findViewById(R.id.article_grenadine_cell_layout)
        mLeftThumbShadowContainer = findViewById(R.id.article_grenadine_cell_left_thumb_shadow_container)
        mLeftThumbShadow = findViewById(R.id.article_grenadine_cell_left_thumb_shadow)
        mLeftThumbView = findViewById(R.id.article_grenadine_cell_left_thumb)
        mRightThumbShadowContainer = findViewById(R.id.article_grenadine_cell_right_thumb_shadow_container)
        mRightThumbShadow = findViewById(R.id.article_grenadine_cell_right_thumb_shadow)
        mRightThumbView = findViewById(R.id.article_grenadine_cell_right_thumb)
        mTitleView = findViewById(R.id.article_grenadine_cell_title)
        mInfosTopView = findViewById(R.id.article_grenadine_cell_infosTop)
        mInfosBottomView = findViewById(R.id.article_grenadine_cell_infosBottom)
        mAuthorNameAndInfosBottom2View = findViewById(R.id.article_grenadine_cell_author_name_and_infosBottom2)
        mAvatarView = findViewById(R.id.article_grenadine_cell_author_avatar)
        mToolbarView = findViewById(R.id.article_grenadine_cell_toolbar)
        mCellSeparator = findViewById(R.id.article_grenadine_cell_separator)
        mBottomInfosContainer = findViewById(R.id.bottom_infos_container)
    }

    /**
     * Call once per cell, with parameters that generateParameters has already filled for the
     * section.
     */
    fun initUI(uiParams: ArticleClassicEnrichedGrenadineCellUIParameters) {
        // These own layout params are later copied into the cell shadow by applyShadowOnCell, so
        // they must be set before that call.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Turning off clipping lets children such as the shadow views draw outside their own
        // bounds and this view's padding.
        clipChildren = false
        clipToPadding = false

        mToolbarView.initUI(uiParams.mSectionId)
        mCellContent.setIsRtl(uiParams.mIsRtl)
        mTitleView.initUI(uiParams.mSectionId)

        // Gravity is set only for right-to-left; left-to-right keeps whatever gravity the layout
        // declares.
        if (uiParams.mIsRtl) {
            mInfosBottomView.gravity = Gravity.RIGHT
            mAuthorNameAndInfosBottom2View.gravity = Gravity.RIGHT
            mInfosTopView.gravity = Gravity.RIGHT
        }

        mTitleView.titleView.setGBSettingsFont(uiParams.mTitleFont)
        mInfosTopView.setGBSettingsFont(uiParams.mInfosFont)
        mInfosBottomView.setGBSettingsFont(uiParams.mSubtitleFont)

        mRightThumbView.setGBSettingsShape(Settings.getGbsettingsSectionsShape(uiParams.mSectionId))
        mLeftThumbView.setGBSettingsShape(Settings.getGbsettingsSectionsShape(uiParams.mSectionId))

        // With horizontal margins the row is drawn as a card with its own shape and border;
        // without them it fills the width and uses the separator.
        if (uiParams.hasHorizontalMargins()) {
            setBackgroundColor(Color.TRANSPARENT)
            applyBorderColor(uiParams)
            applyComponentShape(uiParams)
            // A border colour and background colour that are both 0 give an invisible card, so the
            // shadow goes on the thumb instead of the card.
            if (uiParams.mBorderColor == 0 && uiParams.mCellBackgroundColor == 0) {
                applyShadowOnThumb(uiParams)
            } else {
                applyShadowOnCell(uiParams)
            }
        } else {
            // In full-width mode the background colour goes on this whole view and the divider
            // colour on the separator.
            applyShadowOnThumb(uiParams)
            setBackgroundColor(uiParams.mCellBackgroundColor)
            mCellSeparator.setBackgroundColor(uiParams.mDividerColor)
        }

        // The avatar is hidden when avatars are disabled or when the author is hidden.
        if (!uiParams.mAuthorAvatarEnabled || !uiParams.mShowAuthor) {
            mAvatarView.visibility = GONE
        }

        if (uiParams.mShowThumb) {
            // Only the LEFT value selects the left thumb; any other position value uses the right
            // one, and only the visible thumb gets sized.
            if (uiParams.mThumbPosition == SettingsConstants.ThumbPosition.LEFT) {
                mRightThumbShadowContainer.visibility = GONE
                applyThumbFormat(uiParams, mLeftThumbView)
            } else {
                mLeftThumbShadowContainer.visibility = GONE
                applyThumbFormat(uiParams, mRightThumbView)
            }
        } else {
            mRightThumbShadowContainer.visibility = GONE
            mLeftThumbShadowContainer.visibility = GONE
        }

        if (!uiParams.mShowToolbar) {
            mToolbarView.visibility = GONE
        }

        // The bottom row is hidden only when the author, the second bottom info and the toolbar
        // are all off.
        if (!uiParams.mShowAuthor && !uiParams.mShowInfosBottom2 && !uiParams.mShowToolbar) {
            mBottomInfosContainer.visibility = GONE
        }
    }

    /**
     * Example: a screen width of 1080 with margins of 24 and 24 gives (1032 × 0.33) = 340.56,
     * truncated to a height of 340; WIDE gives a width of 452 (from 452.2), and any other format
     * gives a 340 square.
     */
    private fun applyThumbFormat(parameters: ArticleClassicEnrichedGrenadineCellUIParameters, thumbView: ImageView) {
        val thumbLayoutParams = thumbView.layoutParams
        // Thumb height is a third of the usable screen width; wide thumbs are 1.33 times wider than high
        thumbLayoutParams.height = ((UiUtils.getScreenWidth(context) - parameters.mMarginLeft - parameters.mMarginRight) * 0.33).toInt()
        if (parameters.mThumbFormat == SettingsConstants.ThumbFormat.WIDE) {
            thumbLayoutParams.width = (thumbLayoutParams.height * 1.33).toInt()
        } else {
            thumbLayoutParams.width = thumbLayoutParams.height
        }
        // Assigning the params back makes the view request a new layout with the new size.
        thumbView.layoutParams = thumbLayoutParams
    }

    /**
     * The shape's corner radius is converted from pixels to dp and truncated, then combined with
     * the fill and border colours into the content's background.
     */
    private fun applyBorderColor(parameters: ArticleClassicEnrichedGrenadineCellUIParameters) {
        val borderShape = GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(parameters.mBackgroundShape))

        mCellContent.background = UiUtils.createRectangleBackground(
                parameters.mCellBackgroundColor,
                UiUtils.convertPixelsToDp(borderShape).toInt(),
                parameters.mBorderColor
        )
    }

    private fun applyComponentShape(parameters: ArticleClassicEnrichedGrenadineCellUIParameters) {
        // Drawing is clipped to the outline that the provider builds from the section's background
        // shape.
        clipToOutline = true
        outlineProvider = GBUiUtils.createShapeOutlineProvider(context, GBUISettingsHelper.buildGBUIShape(parameters.mBackgroundShape))
    }

    private fun applyShadowOnCell(parameters: ArticleClassicEnrichedGrenadineCellUIParameters) {
        // Sizes the shadow from this cell's own layout params, which initUI has just set.
        mCellShadow.setViewLayoutParams(layoutParams)
        mCellShadow.setGBSettingsShadow(parameters.mShadow, parameters.mBackgroundShape)
        mCellShadow.setClearBackgroundEnabled(true)
    }

    /**
     * Both thumb shadows are set up, because this runs before initUI decides which thumb container
     * to hide.
     */
    private fun applyShadowOnThumb(parameters: ArticleClassicEnrichedGrenadineCellUIParameters) {
        mRightThumbShadow.setViewLayoutParams(mRightThumbShadowContainer.layoutParams)
        mRightThumbShadow.setGBSettingsShadow(parameters.mShadow, parameters.mBackgroundShape)
        mLeftThumbShadow.setViewLayoutParams(mLeftThumbShadowContainer.layoutParams)
        mLeftThumbShadow.setGBSettingsShadow(parameters.mShadow, parameters.mBackgroundShape)
    }

    fun showSeparator(showSeparator: Boolean) {
        mCellSeparator.visibility = if (showSeparator) VISIBLE else GONE
    }

    fun applyCellSpacing(cellSpacing: Int) {
        // Spacing is applied as top padding only; any left, right or bottom padding is reset to 0.
        setPadding(0, cellSpacing, 0, 0)
    }

    /**
     * Defaults are true or a default font until generateParameters runs; the private setters mean
     * only this class assigns them.
     */
    open class ArticleClassicEnrichedGrenadineCellUIParameters : CommonListCellBaseUIParameters() {
        var mShowInfosTop: Boolean = true
            private set
        var mShowInfosBottom: Boolean = true
            private set
        var mShowInfosBottom2: Boolean = true
            private set
        var mShowToolbar: Boolean = true
            private set
        var mInfosFont = GBSettingsFont()
            private set
        var mShowAuthor: Boolean = true
            private set
        var mAuthorFont = GBSettingsFont()
            private set
        var mAuthorAvatarEnabled: Boolean = true
            private set

        /**
         * The superclass runs first so that the base fields exist, then the section's values from
         * Settings replace these defaults; returning this lets construction and generation be
         * chained in one expression.
         */
        override fun generateParameters(sectionId: String): ArticleClassicEnrichedGrenadineCellUIParameters {
            super.generateParameters(sectionId)
            mShowInfosTop = Settings.getGbsettingsSectionsInfostopEnabled(sectionId)
            mShowInfosBottom = Settings.getGbsettingsSectionsInfosBottomenabled(sectionId)
            mShowInfosBottom2 = Settings.getGbsettingsSectionsInfosBottom2enabled(sectionId)
            mShowToolbar = Settings.getGbsettingsSectionsShowToolbar(sectionId)
            mTextFont = Settings.getGbsettingsSectionsTextfont(sectionId)
            mInfosFont = Settings.getGbsettingsSectionsInfosfont(sectionId)
            mShowAuthor = Settings.getGbsettingsSectionsShowauthor(sectionId)
            mAuthorFont = Settings.getGbsettingsSectionsAuthorfont(sectionId)
            mAuthorAvatarEnabled = Settings.getGbsettingsSectionsAuthoravatarenabled(sectionId)

            return this
        }
    }
}

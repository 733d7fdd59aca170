/*
 * A condensed article-list row that inflates its layout, caches its child views and styles them
 * from per-section settings. ArticleListCondensedCellUIParameters.generateParameters(sectionId)
 * reads the settings into its fields, and initUI then applies them to the title, info lines,
 * thumbnail, background, shadow and an optional overflow-menu toolbar. Construction must come
 * before initUI, because init runs findViews and fills the lateinit view fields that initUI reads.
 * The toolbar is created once per initUI call and positioned next to its button only when the
 * button is clicked.
 */
package com.obvizo.v2.core.articles.list.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet

import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.utils.ui.increaseHitAreaBy
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.grenadine.condensed.CondensedClassicGrenadineToolbar
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import com.obvizo.v2.data.SettingsConstants.ThumbPosition

/**
 * The two shorter constructors chain into this one, so every instance goes through the same init
 * block.
 */
class ArticleListCondensedCell(context: Context, attrs: AttributeSet?, defStyleAttr:Int): GBBackgroundViewV2(context, attrs, defStyleAttr) {

    /**
     * Holds the section-specific values that initUI needs; the private setters mean only
     * generateParameters can change these fields from outside.
     */
    class ArticleListCondensedCellUIParameters: CommonListCellBaseUIParameters() {
        var mActionIconColor = 0
            private set
        var mToolbarBackgroundColor = 0
            private set
        var mToolbarIconsNormalColor = 0
            private set
        var mToolbarIconsSelectedColor = 0
            private set
        var mShowToolbar = true
            private set
        var mShowAuthor = true
            private set
        var mShowInfosTop = true
            private set
        var mShowInfosBottom2 = true
            private set
        var mInfosFont = GBSettingsFont()
            private set
        var mAuthorFont = GBSettingsFont()
            private set

        /**
         * Calls super first so the inherited fields used by initUI (title font, thumb, shapes,
         * colors, RTL) are filled. It then overwrites this subclass's fields and returns the same
         * instance, which allows chaining.
         */
        override fun generateParameters(sectionId: String?): ArticleListCondensedCellUIParameters {
            super.generateParameters(sectionId)

            mShowToolbar = Settings.getGbsettingsSectionsShowToolbar(sectionId)
            mShowAuthor = Settings.getGbsettingsSectionsShowauthor(sectionId)
            mShowInfosTop = Settings.getGbsettingsSectionsInfostopEnabled(sectionId)
            mShowInfosBottom2 = Settings.getGbsettingsSectionsInfosBottom2enabled(sectionId)
            mInfosFont = Settings.getGbsettingsSectionsInfosfont(sectionId)
            mAuthorFont = Settings.getGbsettingsSectionsAuthorfont(sectionId)
            mActionIconColor = Settings.getGbsettingsSectionsActionIconColor(sectionId)

            mToolbarBackgroundColor = Settings.getGbsettingsSectionToolbarBackgroundcolor(sectionId)
            mToolbarIconsNormalColor = Settings.getGbsettingsSectionToolbarIconsNormalcolor(sectionId)
            mToolbarIconsSelectedColor = Settings.getGbsettingsSectionToolbarIconsSelectedcolor(sectionId)

            return this
        }
    }

    lateinit var mCellContent: GBConstraintLayout
    lateinit var mTitleView: ItemTitleView
    lateinit var mInfoTopView: GBTextView
    lateinit var mAuthorAndInfoBottom2View: GBTextView
    lateinit var mCellThumbBackgroundLeft: GBBackgroundViewV2
    lateinit var mCellThumbLeft: GBImageView
    lateinit var mCellThumbBackgroundRight: GBBackgroundViewV2
    lateinit var mCellThumbRight: GBImageView
    lateinit var mToolbarButton: GBImageView
    /**
     * Nullable because it is only created in initUI when mShowToolbar is true; while null, the
     * button's click handler does nothing.
     */
    var mToolbarView: CondensedClassicGrenadineToolbar? = null
    lateinit var mCellSeparator: View

    private val LAYOUT_ID = R.layout.article_list_condensed_cell

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context): this(context, null)

    init {
        // attachToRoot is true, so the layout's children become children of this view and
        // findViews can locate them by id.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        shouldDrawOnChild = true

        // Must run after inflation, otherwise the lookups would find nothing.
        findViews()
    }


    private fun findViews() {
        mCellContent = findViewById(R.id.cell_content_container)
        mTitleView = findViewById(R.id.cell_title)
        mInfoTopView = findViewById(R.id.cell_infosTop)
        mAuthorAndInfoBottom2View = findViewById(R.id.cell_author_and_infosBottom2)
        mCellThumbBackgroundLeft = findViewById(R.id.cell_thumb_shadow_left)
        mCellThumbLeft = findViewById(R.id.cell_thumb_left)
        mCellThumbBackgroundRight = findViewById(R.id.cell_thumb_shadow_right)
        mCellThumbRight = findViewById(R.id.cell_thumb_right)
        mToolbarButton = findViewById(R.id.cell_toolbar_button)
        mCellSeparator = findViewById(R.id.cell_separator)

    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Turns off clipping up the ancestor chain of the content container; this is done on
        // attach because ancestors outside this cell only exist once the view is in a window.
        GBUiUtils.setAllParentsClips(mCellContent, false)
    }


    /**
     * Expects parameters from generateParameters. Views that are shown or hidden here are set
     * explicitly in both directions, so a reused cell picks up the new settings.
     */
    fun initUI(uiParams: ArticleListCondensedCellUIParameters) {

        // Init root view
        bgColor = uiParams.mCellBackgroundColor

        // Init content container
        mCellContent.setIsRtl(uiParams.mIsRtl)

        // Init top info
        mInfoTopView.setGBSettingsFont(uiParams.mInfosFont)
        mInfoTopView.visibility = if(uiParams.mShowInfosTop) View.VISIBLE else View.GONE
        mInfoTopView.setIsRtl(uiParams.mIsRtl)

        // Init title
        mTitleView.setIsRtl(uiParams.mIsRtl)
        mTitleView.setGBSettingsFont(uiParams.mTitleFont)

        // Init author and bottom info 2
        mAuthorAndInfoBottom2View.setGBSettingsFont(uiParams.mAuthorFont)
        // Hidden only when both author and bottom info are disabled; for example, with the author
        // off and the info on, it stays visible.
        mAuthorAndInfoBottom2View.visibility = if(!uiParams.mShowAuthor && !uiParams.mShowInfosBottom2) View.GONE else View.VISIBLE
        mAuthorAndInfoBottom2View.setIsRtl(uiParams.mIsRtl)

        // Init toolbar button and toolbar
        if (uiParams.mShowToolbar) {
            val toolbar = CondensedClassicGrenadineToolbar(mToolbarButton.context)
            toolbar.initUI(uiParams.mSectionId, uiParams.mBackgroundShape, uiParams.mToolbarBackgroundColor, uiParams.mToolbarIconsNormalColor, uiParams.mToolbarIconsSelectedColor, uiParams.mIsRtl)
            mToolbarView = toolbar

            // The button is shown only if the toolbar has at least one item.
            mToolbarButton.visibility = if (toolbar.hasItemsToShow()) View.VISIBLE else View.GONE
            // The word label copies the button's visibility and forwards its clicks to the button,
            // so both open the same menu.
            findViewById<TextView>(R.id.cell_toolbar_button_word).apply {
                visibility = mToolbarButton.visibility
                setTextColor(uiParams.mActionIconColor)
                setOnClickListener { mToolbarButton.performClick() }
            }

            mToolbarButton.setImageBitmap(UiUtils.generateSettingsColoredIconBitmap("more_vert", uiParams.mActionIconColor))
            // Enlarges the touch area by 10, converted to pixels with getPx.
            mToolbarButton.increaseHitAreaBy(10.getPx())
            mToolbarButton.setOnClickListener {
                mToolbarView?.apply {
                    val position: IntArray = IntArray(2)
                    mToolbarButton.getLocationInWindow(position)

                    val mMenuBackgroundView = mBackgroundView
                    // Measured before showing so that measuredHeight and measuredWidth are known
                    // for the placement math below.
                    mMenuBackgroundView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    // Open the menu downwards if there is enough room below the button, upwards otherwise
                    val yPosition = if (UiUtils.getScreenSideWithEnoughSpace(mToolbarButton.context, position.get(1), mMenuBackgroundView.measuredHeight).screenSide == UiUtils.ScreenSide.BOTTOM) {
                        position.get(1)
                    } else {
                        // Upward case: the menu's bottom lines up with the button's bottom. For
                        // example, a button at y=800 with height 40 and a menu 300 tall gives
                        // 800+40-300=540.
                        position.get(1) + mToolbarButton.height - mMenuBackgroundView.measuredHeight
                    }
                    // Aligns the menu's right edge with the button's right edge. For example,
                    // x=900, button width 40 and menu width 200 give 740.
                    showAtLocation(mToolbarButton, Gravity.NO_GRAVITY, position.get(0) + mToolbarButton.width - mMenuBackgroundView.measuredWidth, yPosition)
                }
            }
        }

        // Init the right thumb and the left one
        if (uiParams.mShowThumb) {
            // The size is applied only to the thumb on the chosen side. The toolbar is re-anchored
            // to the title for a left thumb or no thumb, but not for a right thumb, where the
            // button keeps its layout-XML top constraint.
            if (uiParams.mThumbPosition == ThumbPosition.LEFT) {
                applyThumbFormat(uiParams, mCellThumbLeft)
                alignToolbarWithTitle()
            }
            mCellThumbBackgroundLeft.visibility = if (uiParams.mThumbPosition == ThumbPosition.LEFT) View.VISIBLE else View.GONE

            if (uiParams.mThumbPosition == ThumbPosition.RIGHT) {
                applyThumbFormat(uiParams, mCellThumbRight)
            }
            mCellThumbBackgroundRight.visibility = if (uiParams.mThumbPosition == ThumbPosition.RIGHT) View.VISIBLE else View.GONE
        } else {
            alignToolbarWithTitle()
        }

        // Init thumb background
        mCellThumbBackgroundLeft.shouldClipOnChild = true
        // Both thumb backgrounds get the shape whether or not they are visible.
        mCellThumbBackgroundLeft.setSettingsShape(uiParams.mThumbShape)

        mCellThumbBackgroundRight.shouldClipOnChild = true
        mCellThumbBackgroundRight.setSettingsShape(uiParams.mThumbShape)

        // Init ui depending on has margins or not
        if (uiParams.hasHorizontalMargins()) {

            // With horizontal margins the whole cell gets the background shape and border color.
            setSettingsShape(uiParams.mBackgroundShape)

            borderColor = uiParams.mBorderColor

            // The shadow goes on the cell only if it has a background or border color. Otherwise
            // the cell is transparent and borderless, so each thumb background casts the shadow
            // instead.
            if (uiParams.mCellBackgroundColor != 0 || uiParams.mBorderColor != 0) {
                setSettingsShadow(uiParams.mShadow, uiParams.mBackgroundShape)
            } else {
                mCellThumbBackgroundLeft.setSettingsShadow(uiParams.mShadow, uiParams.mThumbShape)
                mCellThumbBackgroundRight.setSettingsShadow(uiParams.mShadow, uiParams.mThumbShape)
            }
        } else {

            mCellThumbBackgroundLeft.setSettingsShadow(uiParams.mShadow, uiParams.mThumbShape)
            mCellThumbBackgroundRight.setSettingsShadow(uiParams.mShadow, uiParams.mThumbShape)

            // Without margins the cell itself has no shadow; rows are separated by the colored
            // divider instead.
            virtualShadow = null

            mCellSeparator.setBackgroundColor(uiParams.mDividerColor)
            // Offsets the separator vertically by the common_gutter dimension, in pixels.
            mCellSeparator.y = mCellSeparator.resources.getDimension(R.dimen.common_gutter)
        }
    }

    fun applyCellSpacing(spacing: Int) {
        // Adds spacing only at the top; the other three paddings are reset to 0.
        setPadding(0, spacing, 0,0)
    }

    /**
     * Every position other than LEFT maps to the right thumb, even when thumbs are hidden.
     */
    fun getVisibleThumbView(uiParams: ArticleListCondensedCellUIParameters): GBImageView {
        return when (uiParams.mThumbPosition) {
            ThumbPosition.LEFT -> mCellThumbLeft
            else -> mCellThumbRight
        }
    }

    /**
     * Uses the same LEFT/else rule as getVisibleThumbView, so the thumb and its background always
     * come from the same side.
     */
    fun getVisibleThumbBackgroundView(uiParams: ArticleListCondensedCellUIParameters): GBBackgroundViewV2 {
        return when (uiParams.mThumbPosition) {
            ThumbPosition.LEFT -> mCellThumbBackgroundLeft
            else -> mCellThumbBackgroundRight
        }
    }

    /**
     * WIDE uses the 4:3 width and height dimensions; every other format gets a square of the 1:1
     * size.
     */
    private fun applyThumbFormat(uiParams: ArticleListCondensedCellUIParameters, thumbView: View) {
        val thumbLayoutParam = thumbView.layoutParams
        when(uiParams.mThumbFormat) {
            ThumbFormat.WIDE -> {
                thumbLayoutParam.width = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_4_3_width)
                thumbLayoutParam.height = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_4_3_height)
            }
            else -> {
                thumbLayoutParam.width = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_1_1_size)
                thumbLayoutParam.height = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_1_1_size)
            }
        }
        // Reassigning the mutated params makes the view pick up the new size; changing the fields
        // alone does not request a new layout.
        thumbView.layoutParams = thumbLayoutParam
    }

    private fun alignToolbarWithTitle() {
        val contentConstraint = ConstraintSet()
        // Cloning copies the container's current constraints, so only the toolbar button's top
        // constraint changes.
        contentConstraint.clone(mCellContent)
        contentConstraint.clear(mToolbarButton.id, ConstraintSet.TOP)
        // The button's top is pinned to the title's top, which puts it level with the first title
        // line.
        contentConstraint.connect(mToolbarButton.id, ConstraintSet.TOP, mTitleView.id, ConstraintSet.TOP)
        contentConstraint.applyTo(mCellContent)
    }

}

/*
 * Builds an article cell for an immersive card banner. The init block inflates the article content
 * layout into the inherited mContentContainer. findViews binds the inflated children to the
 * lateinit fields, and initUI then styles them from a WArticleImmersiveCardBannerCellUIParameters.
 * That parameters object fills itself from per-widget settings in generateWidgetParameters and
 * returns itself, so it should be generated before it is passed to initUI. Reading any lateinit
 * field before findViews assigns it throws UninitializedPropertyAccessException.
 */
package com.obvizo.v2.core.widgets.content.articles.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.obvizo.v2.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.grenadine.immersive.ImmersiveCardBannerLinesLimits
import com.obvizo.v2.core.common.views.grenadine.immersive.views.WImmersiveCardBannerCell
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.widgets.WidgetsSettings

class WArticleImmersiveCardBannerCell(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
	: WImmersiveCardBannerCell<WArticleImmersiveCardBannerCell.WArticleImmersiveCardBannerCellUIParameters>(
	context,
	attrs,
	defStyleAttr) {

	/**
	 * Layout resource that holds every view bound in findViews. The init block attaches it under
	 * mContentContainer, not directly under this cell.
	 */
	private val ID = R.layout.widget_article_immersive_card_banner_cell_content
	lateinit var mInfosTopView: GBTextView
	lateinit var mTitleView: ItemTitleView
	lateinit var mInfosBottom1View: GBTextView
	lateinit var mBottomContainer: GBLinearLayout
	lateinit var mAuthorAvatarView: AuthorDefaultAvatarView
	lateinit var mAuthorNameAndInfosBottom2View: GBTextView
	lateinit var mToolbarView: CommonGrenadineListToolbar

	/**
	 * The shorter constructors chain to the three-argument one, passing null attributes and then a
	 * default style attribute of 0.
	 */
	constructor(context: Context) : this(context, null)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	init {
		// attachToRoot is true, so the inflated views become descendants of this cell, and
		// findViewById on the cell can reach them in findViews.
		LayoutInflater.from(context).inflate(ID, mContentContainer, true)
	}

	override fun findViews() {
		mInfosTopView = findViewById(R.id.immersive_cell_infosTop)
		mTitleView = findViewById(R.id.immersive_cell_title)
		mInfosBottom1View = findViewById(R.id.immersive_cell_infosBottom1)
		mBottomContainer = findViewById(R.id.immersive_cell_bottom_container)
		mAuthorAvatarView = findViewById(R.id.immersive_cell_author_avatar)
		mAuthorNameAndInfosBottom2View = findViewById(R.id.immersive_cell_author_name_and_infosBottom2)
		mToolbarView = findViewById(R.id.immersive_cell_toolbar)
	}

	override fun initUI(uiParameters: WArticleImmersiveCardBannerCellUIParameters) {
		// Calls the base setup first so the inherited parameters are applied before the
		// article-specific styling below.
		super.initUI(uiParameters)

		mInfosTopView.setIsRtl(uiParameters.mIsRtl)
		mInfosTopView.gbSettingsFont = uiParameters.mInfosFont
		// Line limits come from the shared ImmersiveCardBannerLinesLimits rather than from
		// uiParameters, so they are the same for every widget id.
		mInfosTopView.maxLines = ImmersiveCardBannerLinesLimits.infoTopLines()

		mTitleView.initWidgetUI(uiParameters.mWidgetId)
		mTitleView.titleView.gbSettingsFont = uiParameters.mTitleFont
		mTitleView.titleView.maxLines = ImmersiveCardBannerLinesLimits.titleLines()
		// Once the title passes titleLines() lines, it is cut with an ellipsis at the end.
		mTitleView.titleView.ellipsize = TextUtils.TruncateAt.END

		mInfosBottom1View.setIsRtl(uiParameters.mIsRtl)
		mInfosBottom1View.gbSettingsFont = uiParameters.mSubtitleFont
		mInfosBottom1View.maxLines = ImmersiveCardBannerLinesLimits.infoBottom1Lines()

		mBottomContainer.setIsRtl(uiParameters.mIsRtl)
		// Hides the avatar unless both flags are true. For example, with mAuthorAvatarEnabled true
		// and mShowAuthor false, it is hidden. Nothing here sets it back to VISIBLE, so a cell
		// hidden once stays hidden through later initUI calls.
		if (!uiParameters.mAuthorAvatarEnabled || !uiParameters.mShowAuthor) {
			mAuthorAvatarView.visibility = View.GONE
		}
		mAuthorNameAndInfosBottom2View.setIsRtl(uiParameters.mIsRtl)

		// Toolbar parameters are keyed by the section id. They carry the RTL flag and both action
		// icon colors.
		val toolbarParams = CommonGrenadineListToolbar.CommonGrenadineListToolbarUIParams(uiParameters.mSectionId)
		toolbarParams.isRTL = uiParameters.mIsRtl
		toolbarParams.actionIconColor = uiParameters.mActionIconColor
		toolbarParams.actionIconSelectedColor = uiParameters.mActionIconSelectedColor
		mToolbarView.initUI(toolbarParams)
		// Unlike the avatar, the toolbar's visibility is set in both directions on every call.
		mToolbarView.visibility = if (uiParameters.mShowToolbar) View.VISIBLE else View.GONE
	}

	/**
	 * Every property has a private setter, so only generateWidgetParameters changes them. Until it
	 * runs, fonts are default GBSettingsFont instances, colors are 0, flags are false and
	 * templates are empty.
	 */
	class WArticleImmersiveCardBannerCellUIParameters : WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams() {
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
		var mInfosTopTemplate = ""
			private set
		var mInfosBottom1Enabled = false
			private set
		var mInfosBottom1Template = ""
			private set
		var mInfosBottom2Enabled = false
			private set
		var mInfosBottom2Template = ""
			private set
		var mShowAuthor = false
			private set
		var mShowToolbar = false
			private set

		override fun generateWidgetParameters(
			sectionId: String?,
			widgetId: String?,
		): WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams {
			// Runs the base generation first. The lines below then overwrite the inherited
			// mTitleFont, mSubtitleFont and mTextFont with the immersive-card values for this
			// widget id.
			super.generateWidgetParameters(sectionId, widgetId)

			mInfosFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardInfosfont(widgetId)
			mTitleFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardTitlefont(widgetId)
			mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardSubtitlefont(widgetId)
			mTextFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardTextfont(widgetId)
			mAuthorFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardAuthorfont(widgetId)
			mActionIconColor = WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconColor(widgetId)
			mActionIconSelectedColor =
				WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconSelectedcolor(widgetId)

			mAuthorAvatarEnabled = WidgetsSettings.getGbsettingsWidgetsAuthoravatarenabled(widgetId)

			mInfosTopEnabled = WidgetsSettings.getGbsettingsWidgetsInfostopEnabled(widgetId)
			mInfosTopTemplate = WidgetsSettings.getGbsettingsWidgetsInfostopTemplate(widgetId)

			mInfosBottom1Enabled = WidgetsSettings.getGbsettingsWidgetsInfosbottomEnabled(widgetId)
			mInfosBottom1Template = WidgetsSettings.getGbsettingsWidgetsInfosbottomTemplate(widgetId)

			mInfosBottom2Enabled = WidgetsSettings.getGbsettingsWidgetsInfosbottom2Enabled(widgetId)
			mInfosBottom2Template = WidgetsSettings.getGbsettingsWidgetsInfosbottom2Template(widgetId)

			mShowAuthor = WidgetsSettings.getGbsettingsWidgetsShowAuthor(widgetId)
			mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowToolbar(widgetId)

			// Returns the same instance, typed as the base parameters class, so callers that need
			// the article fields must keep their own reference to this object.
			return this
		}
	}
}

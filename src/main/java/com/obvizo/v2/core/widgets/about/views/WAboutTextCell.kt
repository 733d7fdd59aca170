/*
 * Shows an about block inside a widget cell: an optional title, an HTML description with links,
 * and an optional styled button. WAboutTextCellUIParameters reads every value from WidgetsSettings
 * for one widget, and initUI applies them to the views. initUI hides empty texts, wires the
 * button, then adjusts the button's spacing, the alignment and the RTL state. The lateinit views
 * are assigned in findViews, so that must run after the layout is inflated in init and before
 * initUI touches them. The shape, border and shadow hooks are overridden as empty.
 */
package com.obvizo.v2.core.widgets.about.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.setHTMLWithLinks
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.core.data.models.GBLinkNavigation
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.views.WidgetGrenadineCommonCell
import com.obvizo.v2.data.SettingsConstants

class WAboutTextCell @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : WidgetGrenadineCommonCell<WAboutTextCell.WAboutTextCellUIParameters>(context, attrs, defStyleAttr)
{
    // Layout resource inflated into the base class's cellContent container.
    private val ID = R.layout.widget_about_text_cell

    lateinit var mTitleTextView: GBTextView
    lateinit var mDescriptionTextView: GBTextView
    lateinit var mButton: GBButtonIcon

    init {
        // With attachToRoot set to true, the inflated views are added straight under cellContent,
        // so findViews can look them up by id.
        LayoutInflater.from(context).inflate(ID, cellContent, true)
    }

    override fun findViews() {
        mTitleTextView = findViewById(R.id.about_title_view)
        mDescriptionTextView = findViewById(R.id.about_description_view)
        mButton = findViewById(R.id.about_button)
    }

    override fun initUI(uiParameters: WAboutTextCellUIParameters) {
        super.initUI(uiParameters)

        // Title
        mTitleTextView.setGBSettingsFont(uiParameters.mTitleFont)
        val title = uiParameters.mAboutMainTitle
        // A title that Utils.isStringValid rejects leaves the view GONE, so it takes no space; a
        // valid one has its tags replaced through the current GBAppUser before display.
        if(Utils.isStringValid(title)) {
            mTitleTextView.text = GBAppUser.instance().replaceTagsInString(title)
            mTitleTextView.visibility = View.VISIBLE
        } else {
            mTitleTextView.visibility = View.GONE
        }

        // Main text
        mDescriptionTextView.setGBSettingsFont(uiParameters.mTextFont)
        mDescriptionTextView.setLinkTextColor(uiParameters.mLinkColor)

        val content = uiParameters.mAboutText

        if(Utils.isStringValid(content)) {
            val text = GBAppUser.instance().replaceTagsInString(content)
            // The description is rendered as HTML with clickable links, and the section id is
            // passed along; the link colour was set just above.
            mDescriptionTextView.setHTMLWithLinks(text, uiParameters.mSectionId, false)
            mDescriptionTextView.visibility = View.VISIBLE
        } else {
            mDescriptionTextView.visibility = View.GONE
        }

        // Style button
        GBButtonGlobalStyleHelper.startHelperButton(mButton)
                .styleButtonWithLevel(1, uiParameters.mSettingButton)
        // Set text
        mButton.textView.text = uiParameters.mButtonTitle
        // Set link
        mButton.setOnClickListener {
            // The link is read from the captured parameters object when the button is tapped, not
            // when the listener is set.
            GBLinkNavigationController.openLinkNavigation(context, uiParameters.mButtonLink)
        }
        // The button is styled, titled and given its listener even when disabled; only its
        // visibility depends on mButtonEnabled.
        mButton.visibility = if(uiParameters.mButtonEnabled) View.VISIBLE else View.GONE

        // When the button is the only visible view, for example with an empty title, an empty text
        // and the button enabled, its top margin is 0 so it sits at the top of the cell. In every
        // other case common_gutter separates it from the text above.
        if (mButton.visibility == View.VISIBLE && mTitleTextView.visibility != View.VISIBLE && mDescriptionTextView.visibility != View.VISIBLE)
            (mButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        else
            (mButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin =  resources.getDimensionPixelOffset(R.dimen.common_gutter)

        // Only CENTER centres the texts and sets the button bias to 0.5; any other value,
        // including the default LEFT, uses START and a bias of 0, which pins the button to the
        // start side.
        if (uiParameters.mHorizontalAlign == SettingsConstants.HorizontalAlign.CENTER) {
            mTitleTextView.gravity = Gravity.CENTER
            mDescriptionTextView.gravity = Gravity.CENTER
            (mButton.layoutParams as ConstraintLayout.LayoutParams).horizontalBias = 0.5f
        } else {
            mTitleTextView.gravity = Gravity.START
            mDescriptionTextView.gravity = Gravity.START
            (mButton.layoutParams as ConstraintLayout.LayoutParams).horizontalBias = 0f
        }

        // The RTL flag is passed to all three views after their gravity has been set.
        mTitleTextView.setIsRtl(uiParameters.mIsRtl)
        mDescriptionTextView.setIsRtl(uiParameters.mIsRtl)
        mButton.setIsRtl(uiParameters.mIsRtl)
    }

    // Left empty, so this cell applies no shape of its own.
    override fun applyShape() {
        /* no-op */
    }

    override fun applyBorder() {
        /* no-op */
    }

    override fun applyShadow() {
        /* no-op */
    }

    // All setters are private, so values change only through generateWidgetParameters; until then
    // the defaults are empty strings, black links and a hidden button.
    class WAboutTextCellUIParameters : GrenadineWidgetUIParams() {
        var mHorizontalAlign = SettingsConstants.HorizontalAlign.LEFT
            private set
        var mAboutMainTitle = ""
            private set
        var mAboutText = ""
            private set
        var mLinkColor = Color.BLACK
            private set
        var mButtonEnabled  = false
            private set
        var mButtonTitle = ""
            private set
        var mSettingButton = GBSettingsButton()
            private set
        var mButtonLink = GBLinkNavigation()
            private set

        override fun generateWidgetParameters(sectionId: String?, widgetId: String?): GrenadineWidgetUIParams {
            // The base implementation runs first, so its state is in place before the settings
            // reads below.
            super.generateWidgetParameters(sectionId, widgetId)

            this.mHorizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(mWidgetId)
            this.mAboutMainTitle = WidgetsSettings.getGbsettingsWidgetsMaintitle(mWidgetId)
            this.mAboutText = WidgetsSettings.getGbsettingsWidgetsText(mWidgetId)
            this.mLinkColor = WidgetsSettings.getGbsettingsWidgetsLinkColor(widgetId)
            this.mButtonEnabled = WidgetsSettings.getGbsettingsWidgetsButtonenabled(mWidgetId)
            this.mSettingButton = WidgetsSettings.getGbsettingsWidgetsButton(mWidgetId)
            this.mButtonLink = WidgetsSettings.getGbsettingsWidgetsButtonlinkLink(mWidgetId)
            this.mButtonTitle = WidgetsSettings.getGbsettingsWidgetsButtontitle(mWidgetId)

            // Returns itself as the base type, so callers receive the same filled object.
            return this
        }
    }
}

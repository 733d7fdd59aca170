package com.obvizo.v2.core.common.navbar.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings

/**
 * The navigation bar over a section's screen (made by NavbarUtils.generateNavbar): a back button, the title (a tap
 * on it goes back to the root screen) and the screen's toolbar at its end. It can slide away while the content
 * scrolls down and come back when it scrolls up.
 */
class GBNavbar(context: Context) : FrameLayout(context) {

    private val mBackButton: ImageView
    private val mTitleView: GBTextView
    private val mToolbarContainer: FrameLayout
    private var mCollapseOnScroll = false

    init {
        LayoutInflater.from(context).inflate(R.layout.navbar_view, this, true)
        mBackButton = findViewById(R.id.navbar_back_button)
        mTitleView = findViewById(R.id.navbar_title)
        mToolbarContainer = findViewById(R.id.navbar_toolbar_container)
    }

    fun initUI(sectionId: String, title: String, collapseOnScroll: Boolean, backgroundColor: Int) {
        mCollapseOnScroll = collapseOnScroll
        setBackgroundColor(backgroundColor)
        val titleFont = GBSettingsFont(Settings.getObject(Settings.getObject(Settings.getGbsettingsSections(sectionId), "navbar"), "titleFont"))
        mTitleView.setGBSettingsFont(titleFont)
        mTitleView.text = title
        mTitleView.setOnClickListener { GBLinksManager.instance().navigateToRoot(context as? Activity) }
        mBackButton.setImageBitmap(UiUtils.generateSettingsColoredIconBitmap("navbar_back", titleFont.color))
    }

    /**
     * Shows the back button, doing the given action
     */
    fun addBackButton(listener: OnClickListener) {
        mBackButton.visibility = View.VISIBLE
        mBackButton.setOnClickListener(listener)
    }

    /**
     * A tap on the title does nothing any more
     */
    fun removeClickOnNavbarLogo() {
        mTitleView.setOnClickListener(null)
        mTitleView.isClickable = false
    }

    /**
     * Places the screen's toolbar at the end of the bar
     *
     * @param showTitle the title stays shown beside the toolbar
     * @param centerTitle the title is centered in the bar, else it follows the back button
     */
    fun addToolbar(toolbar: AbstractToolbar, showTitle: Boolean, centerTitle: Boolean) {
        mToolbarContainer.removeAllViews()
        mToolbarContainer.addView(toolbar)
        mTitleView.visibility = if (showTitle) View.VISIBLE else View.INVISIBLE
        mTitleView.gravity = if (centerTitle) Gravity.CENTER else Gravity.START or Gravity.CENTER_VERTICAL
    }

    /**
     * Puts the bar in its state for a content scrolled at this position (a new page): shown at the top, else slid away
     * as far as the content is scrolled
     */
    fun refreshNavbarState(scrollY: Int) {
        translationY = if (mCollapseOnScroll) -minOf(scrollY, height).toFloat() else 0f
    }

    /**
     * Follows a scroll of the content: slides away by as much as it scrolled down, comes back as much as it scrolled
     * up; always shown while the content is scrolled less than the offset
     */
    fun notifyScrollChanged(scrollY: Int, previousScrollY: Int, offset: Int) {
        if (!mCollapseOnScroll) return
        translationY = if (scrollY <= offset) 0f else (translationY - (scrollY - previousScrollY)).coerceIn(-height.toFloat(), 0f)
    }
}

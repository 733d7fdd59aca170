/*
 * Root activity for the floating tab bar browsing mode: a bottom tab bar plus a fullscreen menu
 * that overlays the root container when the bar's other-menu element is chosen. onCreate builds
 * the two menu views and links them. It also sizes the section content and mini player around the
 * bar, and hides the bar while the keyboard is visible. lastSelectedElementId holds the tab that
 * was selected before the fullscreen menu opened, so closing the menu, going back or following a
 * link can move the indicator back to it. Elements on the fullscreen menu and link-type sections
 * open through GBLinkNavigationController, and other elements go to the base class.
 */
package com.obvizo.v2.core.roots.floatingtabbar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBottomRootMenuView
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.IFloatingTabBarElementValidation
import com.obvizo.v2.core.roots.floatingtabbar.othermenu.views.FloatingTabBarFullscreenRootMenuView
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class FloatingTabBarRootBrowsingActivity : AbsRootBrowsingActivity<FloatingTabBarBottomRootMenuView>() {
    /**
     * Element id of the tab that was selected when the fullscreen menu opened. While it is empty,
     * every attempt to restore the indicator is skipped.
     */
    private var lastSelectedElementId = ""

    private lateinit var mFloatingTabBarBottomRootMenuView: FloatingTabBarBottomRootMenuView
    private lateinit var mFloatingTabBarFullscreenRootMenuView: FloatingTabBarFullscreenRootMenuView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated into the base class's menuContainer and must hold
        // R.id.root_menu_bottom_view for the findViewById below.
        LayoutInflater.from(this).inflate(R.layout.browsing_root_floatingtabbar_activity, menuContainer, true)

        //Create the fullscreen menu view
        mFloatingTabBarFullscreenRootMenuView = FloatingTabBarFullscreenRootMenuView(this).apply {
            setOnCloseButtonClick {
                //Hide menu
                hideMenu()

                //Select last element
                if (lastSelectedElementId.isNotEmpty()) {
                    rootMenuView.selectElementIndicator(lastSelectedElementId)
                }
            }
            backgroundView = rootContainer
        }

        //Attach the fullscreen menu to the bottom bar
        mFloatingTabBarBottomRootMenuView = findViewById(R.id.root_menu_bottom_view)
        mFloatingTabBarBottomRootMenuView.attachFullscreenMenuView(mFloatingTabBarFullscreenRootMenuView)

        //The section shown keeps its content clear of the bar: the bar's height and bottom margin, once it is laid out
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment.id == R.id.root_fragment_container) {
                // doOnLayout waits until the bar has a measured height. For example, a 56 px bar
                // with a 16 px bottom margin reserves 72 px under the fragment's tag.
                mFloatingTabBarBottomRootMenuView.doOnLayout { bar ->
                    InsetsManager.setAdditionalHeight(fragment.tag!!, bar.height + (bar.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
                }
            }
        }

        //Add the fullscreen menu view here to overlay the root container
        rootContainer.addView(mFloatingTabBarFullscreenRootMenuView)

        //init the UI
        initUI()

        //Set bottom margin for the mini player
        findViewById<View>(R.id.view_transversal_player_placeholder).apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            // The bar's dimension height and bottom margin are added to the margin the layout
            // already set, which keeps the mini player placeholder above the bar.
            layoutParams.bottomMargin +=  resources.getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_height) + resources.getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_bottom_margin)
            setLayoutParams(layoutParams)
        }

        //To know if the keyboard (ime) is visible
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            val compatInsets: WindowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, view)

            val imeVisible = compatInsets.isVisible(WindowInsetsCompat.Type.ime())

            //Save that the keyboard is opened
            InsetsManager.setOnKeyboardVisibility(if(imeVisible) InsetsManager.OnScreenVisibility.VISIBLE else InsetsManager.OnScreenVisibility.GONE)

            //Hide the view
            mFloatingTabBarBottomRootMenuView.visibility = (if(!imeVisible) View.VISIBLE else View.GONE)

            // The insets are passed on to the decor view's own handling and its result is
            // returned, so this listener does not stop normal inset processing.
            window.decorView.onApplyWindowInsets(insets)
        }
    }

    override fun onBackPressed() {
        // The indicator is put back only when the back-to-menu setting is off and the fullscreen
        // menu is open. In every case the base class then handles the back press itself.
        if (!BrowsingSettings.getGbsettingsRootBrowsingEnableBacktomenu(browsingModeType)) {
            if (isMenuOpened) {
                if (lastSelectedElementId.isNotEmpty()) {
                    rootMenuView.selectElementIndicator(lastSelectedElementId)
                }
            }
        }
        super.onBackPressed()
    }


    override fun getRootMenuView(): FloatingTabBarBottomRootMenuView {
        return mFloatingTabBarBottomRootMenuView
    }

    override fun getBrowsingModeType(): BrowsingSettings.GBBrowsingModeType = BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR

    override fun openElementItem(gbBaseBrowsingElementItem: GBBaseBrowsingElementItem) {
        val elementType = gbBaseBrowsingElementItem.elementItemType
        // The other-menu element toggles the fullscreen menu instead of opening a section, and
        // then returns early.
        if (elementType == GBBaseBrowsingElementItem.ElementItemType.GBELEMENT_TABBAROTHERMENU) {
            if (mFloatingTabBarFullscreenRootMenuView.visibility == View.VISIBLE) {
                hideMenu()
                if (lastSelectedElementId.isNotEmpty()) {
                    rootMenuView.selectElementIndicator(lastSelectedElementId)
                }
            } else {
                // The current tab is recorded before the indicator moves onto the other-menu
                // element, so closing the menu can move it back.
                lastSelectedElementId = mFloatingTabBarBottomRootMenuView.currentElementIndicatorSelected.objectData.elementId
                rootMenuView.selectElementIndicator(gbBaseBrowsingElementItem.elementId)
                showMenu()
            }
            return
        }

        val isLink = Settings.getGbsettingsSectionsType(gbBaseBrowsingElementItem.linkNavigation.sectionid) == SettingsConstants.ModuleType.CLICKTO
        // Because && binds tighter than ||, this branch runs either for an element validated as
        // sitting on the fullscreen menu or for any element whose section is a CLICKTO link.
        if (gbBaseBrowsingElementItem is IFloatingTabBarElementValidation &&
                gbBaseBrowsingElementItem.isOnFullscreenMenu
                || isLink) {
            //A link leaves the section shown: its tab is selected again
            if (isLink && isMenuOpened && lastSelectedElementId.isNotEmpty()) {
                rootMenuView.selectElementIndicator(lastSelectedElementId)
            }
            GBLinkNavigationController.openLinkNavigation(this@FloatingTabBarRootBrowsingActivity, gbBaseBrowsingElementItem.linkNavigation, true)
        }else{
            super.openElementItem(gbBaseBrowsingElementItem)
        }
    }

    override fun onNewIntent(intent: Intent) {

        val navigateToRoot: Boolean = intent.getBooleanExtra("navigateToRoot", false)
        val navigateToHome : Boolean = intent.getBooleanExtra("navigateToHome", false)

        if(navigateToRoot || navigateToHome){
            // A request to go to root or home closes an open fullscreen menu at once, before the
            // base class handles the intent.
            hideMenuWithoutAnimation()

        }

        super.onNewIntent(intent)
    }


    /**
     * Closes the menu without animation and clears the banner-ad-obscured flag. It returns true
     * only when the menu was open.
     */
    private fun hideMenuWithoutAnimation():Boolean {
        if (isMenuOpened) {
            mFloatingTabBarBottomRootMenuView.onHiddingMenuWithoutAnimation()
            isMenuOpened = false
            bannerAdObscuredByMenu.value = false
            return true
        }
        return false
    }

    override fun getInitialNavigationDepth(): Int = 1

    /**
     * Works together with bannerAdObscuredByMenu, which hideMenuWithoutAnimation sets to false
     * when it closes the menu.
     */
    override fun isAdCoveredByMenuWhenOpened() = true
}

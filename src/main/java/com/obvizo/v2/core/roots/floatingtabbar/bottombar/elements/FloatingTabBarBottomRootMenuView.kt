/*
 * Builds the rounded, shadowed bottom bar of the floating tab bar and splits menu elements between
 * this bar and an attached fullscreen menu. Inflation in init looks up the shadow container, the
 * background view and the elements container, and initUI styles them from generated UI parameters.
 * onAddingIndicators clears the bar, sizes and adds the elements not flagged for the fullscreen
 * menu, then forwards the flagged ones to the attached fullscreen menu. Show, hide and refresh
 * calls go only to that fullscreen menu, so they do nothing until attachFullscreenMenuView has set
 * one.
 */
package com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.v2.GBUIBackgroundV2
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.background.GBBackgroundView
import com.obvizo.v2.core.common.views.shadow.GBExternalShadow
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.core.roots.BrowsingSettings.GBBrowsingModeType
import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem
import com.obvizo.v2.core.roots.floatingtabbar.common.FloatingTabBarBaseElementUIParams
import com.obvizo.v2.core.roots.floatingtabbar.othermenu.views.FloatingTabBarFullscreenRootMenuView
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator
import com.obvizo.v2.core.roots.views.AbsRootMenuView

class FloatingTabBarBottomRootMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbsRootMenuView(context, attrs, defStyleAttr) {

    private val TAG = FloatingTabBarBottomRootMenuView::class.java.simpleName
    private val LAYOUT_ID = R.layout.browsing_floating_tabbar_bottom_layout

    /**
     * Container of the view
     */
    private val mShadowContainer : GBExternalShadow

    /**
     * Rounded container for elements
     */
    private val mBackgroundView : GBBackgroundView

    /**
     * General container
     */
    private val mViewElementsContainer : LinearLayout

    /**
     * UI params for views elements
     */
    private var mUIParams : FloatingTabBarBaseElementUIParams? = null

    /**
     * Keep links with her fullscreen menu
     */
    private var mAttachedFullscreenMenuView : FloatingTabBarFullscreenRootMenuView? = null

    /**
     * Width of each element shown in the bar
     */
    private var itemWidth = 0

    init {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
        mShadowContainer = findViewById(R.id.layout_menu_shadow_container)
        mBackgroundView = findViewById(R.id.layout_menu_background_view)
        mViewElementsContainer = findViewById(R.id.layout_menu_elements_container)
        // Making the bar root non-clickable means it does not claim touches itself; taps reach the
        // element views added to the container.
        isClickable = false
    }

    override fun initUI() {
        //UI params
        mUIParams = FloatingTabBarBaseElementUIParams().generateParameters(GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR, GBBaseBrowsingElementItem.BrowsingElementLocation.ROOT)

        //Background
        val colorCommonbg = GBUIColor(mUIParams!!.backgroundColor)
        val colorBg = GBUIBackgroundV2(colorCommonbg, 1F)
        // A radius of half the bar height makes both ends fully round. For example, a 56 px height
        // gives a 28 px radius, producing a pill shape.
        mUIParams!!.mBackgroundShape.radius = (resources.getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_height) / 2)
        val gradient = mUIParams!!.backgroundGradient
        // An enabled gradient replaces the solid background colour. The border and shadows below
        // are applied in either case, using the same shape.
        if (gradient != null && gradient.isEnabled) {
            mBackgroundView.background = gradient.generateDrawable()
        } else {
            mBackgroundView.setBackground(colorBg, GBUISettingsHelper.buildGBUIShape(mUIParams!!.mBackgroundShape))
        }
        mBackgroundView.setBorderSettings(mUIParams!!.mBackgroundShape, 1, mUIParams!!.borderColor)

        //Shadows
        if (mUIParams!!.shadow.isEnabled) {
            // The outer shadow on the container and the inner shadow on the background both get
            // the same shape, so they follow the rounded outline.
            mShadowContainer.setGBSettingsShadow(mUIParams!!.shadow, mUIParams!!.mBackgroundShape)
            mBackgroundView.setInnerShadow(mUIParams!!.shadow, mUIParams!!.mBackgroundShape, 1)
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        // The shadow container gets the same params before this view does, so the shadow wrapper
        // stays sized like the bar.
        mShadowContainer.setViewLayoutParams(params)
        super.setLayoutParams(params)
    }

    /**
     * The returned mode matches the mode initUI passes when it generates the UI parameters.
     */
    override fun getGBBrowsingModeType(): GBBrowsingModeType {
        return GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR
    }

    override fun onRefreshUIElements() {
        // Refresh, show and hide are plain null-safe delegations; this bar does not animate
        // itself.
        mAttachedFullscreenMenuView?.onRefreshUIElements()
    }

    override fun onShowMenu() {
        mAttachedFullscreenMenuView?.onShowMenu()
    }

    override fun onHiddingMenu() {
        mAttachedFullscreenMenuView?.onHiddingMenu()
    }

    fun onHiddingMenuWithoutAnimation() {
        mAttachedFullscreenMenuView?.onHiddingMenuWithoutAnimation()
    }

    override fun onAddingIndicators(
        rootMenuGroupedIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters>>?,
        drawerMenuGroupedIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters>>?,
        rootMenuFixedBackIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters>>?,
        menuElementsIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters>>?
    ) {

        // Clearing first lets this method be called repeatedly without duplicating element views.
        mViewElementsContainer.removeAllViews()

        if (menuElementsIndicator.isNullOrEmpty()) { //No root menu elements
            GBLog.e(TAG, "List of indicators is empty")
            // With no elements the bar is hidden, and the fullscreen menu receives nothing in this
            // call.
            visibility = GONE
        } else {
            //Compute the item width based on the number of elements
            val menuWidth =  UiUtils.getScreenWidth(context) - (2 * resources.getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_side_margin))
            // The width divides the screen minus both side margins, and the divisor uses the full
            // list size, including elements routed to the fullscreen menu. For example, a 1080 px
            // screen with 40 px margins gives 1000 px: two elements get 500 px each, while six
            // elements get 250 px each.
            itemWidth = if (menuElementsIndicator.size > 3) menuWidth  / 4 else menuWidth / menuElementsIndicator.size
            visibility = VISIBLE

            //call each element to create indicators and add them to the general container
            var counter = 0
            for (indicator in menuElementsIndicator) {
                // Elements whose data does not implement IFloatingTabBarElementValidation are
                // skipped in both passes, so they appear neither here nor in the fullscreen menu.
                if (indicator.objectData is IFloatingTabBarElementValidation && !(indicator.objectData as IFloatingTabBarElementValidation).isOnFullscreenMenu()) {
                    counter++
                    val indicatorView = indicator.getStaticView(context)
                    mViewElementsContainer.addView(indicatorView)

                    //update UI
                    val layoutParams = indicatorView.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = itemWidth
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
                    indicatorView.layoutParams = layoutParams

                    //Flag the last one
                    if (counter == menuElementsIndicator.size && menuElementsIndicator.size <= 4) {
                        indicator.setTheLastInTheGroup(true)
                    }
                }
            }

            //Keep only indicator of the fullscreen menu

            val fullscreenMenuElements = ArrayList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters>>()
            for (indicator in menuElementsIndicator){
                // The second pass keeps only fullscreen-flagged elements, preserving their order
                // from the input list.
                if (indicator.objectData is IFloatingTabBarElementValidation && (indicator.objectData as IFloatingTabBarElementValidation).isOnFullscreenMenu()) {
                    fullscreenMenuElements.add(indicator)
                }
            }

            if (fullscreenMenuElements.isNotEmpty()) {
                // The fullscreen menu is called only when it is attached and at least one element
                // is flagged for it.
                mAttachedFullscreenMenuView?.onAddingIndicators(rootMenuGroupedIndicator, drawerMenuGroupedIndicator, rootMenuFixedBackIndicator, fullscreenMenuElements)
            }
        }

        //reset child if any
        refreshUIElements()
    }


    /***********
     * LINK WITH HER FULLSCREEN MENU
     */
    fun attachFullscreenMenuView (fullscreenMenuView: FloatingTabBarFullscreenRootMenuView?) {
        // Passing null detaches the fullscreen menu, which makes the delegating calls no-ops.
        // Attaching does not resend current elements; they arrive on the next onAddingIndicators.
        mAttachedFullscreenMenuView = fullscreenMenuView
        // The fullscreen menu is initialised with this view's click listener, so clicks on its
        // elements report through the same listener as the bar's elements.
        mAttachedFullscreenMenuView?.initMenuUI(onElementIndicatorClickListener)
    }
}

/*
 * Base of the root menu views. initMenuUI stores the activity's listener and builds the subclass
 * UI. setElementIndicators stores the indicators, routes their taps through one forwarding
 * listener and lets the subclass place them. selectElementIndicator marks the elements matching an
 * id and redraws. Subclasses supply the UI, the show and hide hooks and the placement of
 * indicators.
 */
package com.obvizo.v2.core.roots.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters

/**
 * Base of the root menu views: keeps the element indicators, the selected one, and hands the taps on them to the activity
 */
abstract class AbsRootMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    fun interface OnElementIndicatorClickListener {
        fun onElementIndicatorClick(item: GBBaseBrowsingElementItem)
    }

    /**
     * Null until initMenuUI is called; taps that arrive before then are dropped.
     */
    private var mMenuListener: OnElementIndicatorClickListener? = null

    /**
     * Replaced as a whole by setElementIndicators. Selection looks only at this list.
     */
    private var mElementIndicators: List<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>> = emptyList()

    /**
     * Forwards a tap on an element to the listener given to initMenuUI (it may be given after this one is handed on)
     */
    val onElementIndicatorClickListener = OnElementIndicatorClickListener { item -> mMenuListener?.onElementIndicatorClick(item) }

    /**
     * Since it is lateinit, reading it before any id has matched throws. An id that matches no
     * element leaves the previous value in place.
     */
    lateinit var currentElementIndicatorSelected: GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>
        private set

    abstract fun initUI()

    abstract fun getGBBrowsingModeType(): BrowsingSettings.GBBrowsingModeType

    abstract fun onRefreshUIElements()

    abstract fun onShowMenu()

    abstract fun onHiddingMenu()

    abstract fun onAddingIndicators(
        rootMenuGroupedIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>?,
        drawerMenuGroupedIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>?,
        rootMenuFixedBackIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>?,
        menuElementsIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>?
    )

    fun initMenuUI(listener: OnElementIndicatorClickListener) {
        mMenuListener = listener
        // The listener is stored before initUI, so it is already set while the subclass builds its
        // UI.
        initUI()
    }

    /**
     * Gives the menu its elements: each one reports its taps to this menu's listener
     */
    fun setElementIndicators(indicators: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>) {
        mElementIndicators = indicators
        indicators.forEach { it.setOnElementClickListener(onElementIndicatorClickListener) }
        // Only the last list is filled here; the three grouped lists are passed as null.
        onAddingIndicators(null, null, null, indicators)
    }

    fun selectElementIndicator(elementId: String) {
        for (indicator in mElementIndicators) {
            // Every element sharing the id is selected, and the last of them becomes the current
            // one.
            val selected = indicator.objectData.elementId == elementId
            indicator.setSelectedItem(selected)
            if (selected) currentElementIndicatorSelected = indicator
        }
        // Selection is only drawn here, first through the static views and then through the
        // subclass hook.
        refreshUIElements()
    }

    fun refreshUIElements() {
        mElementIndicators.forEach { it.refreshStaticView() }
        onRefreshUIElements()
    }
}

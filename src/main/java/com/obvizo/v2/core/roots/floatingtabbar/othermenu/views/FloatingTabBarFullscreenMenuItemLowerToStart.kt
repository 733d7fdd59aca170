package com.obvizo.v2.core.roots.floatingtabbar.othermenu.views

import androidx.recyclerview.widget.RecyclerView
import com.obvizo.v2.core.common.utils.ui.getPx

/**
 * Puts a menu item at its start position, a little lower than its place
 */
internal object FloatingTabBarFullscreenMenuItemLowerToStart : (FloatingTabBarFullscreenElementView) -> Unit {
    override fun invoke(view: FloatingTabBarFullscreenElementView) {
        val params = view.layoutParams as RecyclerView.LayoutParams
        // FloatingTabBarFullscreenMenuItemsSlideIn checks for this same 20.getPx() margin to see
        // whether the items are already lowered.
        params.topMargin = 20.getPx()
        view.layoutParams = params
    }
}

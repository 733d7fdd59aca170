/*
 * Zeroes a menu item's top margin, undoing the offset set by
 * FloatingTabBarFullscreenMenuItemLowerToStart, and animates the move across the menu's recycler
 * view.
 */
package com.obvizo.v2.core.roots.floatingtabbar.othermenu.views

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

/**
 * Slides a menu item up to its place
 */
internal class FloatingTabBarFullscreenMenuItemSlideUp(
    private val menuView: FloatingTabBarFullscreenRootMenuView
) : (FloatingTabBarFullscreenElementView) -> Unit {
    override fun invoke(view: FloatingTabBarFullscreenElementView) {
        // The transition must begin before the margin changes so it records the old layout;
        // started after, the item would jump without animating.
        TransitionManager.beginDelayedTransition(menuView.gbRecyclerView, AutoTransition())
        val params = view.layoutParams as RecyclerView.LayoutParams
        params.topMargin = 0
        view.layoutParams = params
    }
}

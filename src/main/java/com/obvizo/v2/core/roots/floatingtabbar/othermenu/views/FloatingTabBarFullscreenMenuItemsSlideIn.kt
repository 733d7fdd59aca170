/*
 * A suspend function object, run with a coroutine scope, that slides the menu rows in. If the
 * first row's top margin already equals 20 dp, the margin onHiddingMenu leaves, the reset pass is
 * skipped; otherwise every row passes through FloatingTabBarFullscreenMenuItemLowerToStart. After
 * 50 ms every row goes through FloatingTabBarFullscreenMenuItemSlideUp.
 */
package com.obvizo.v2.core.roots.floatingtabbar.othermenu.views

import android.view.ViewGroup
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.roots.floatingtabbar.othermenu.indicators.FloatingTabBarFullscreenClassicLinkIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class FloatingTabBarFullscreenMenuItemsSlideIn(
    private val menuView: FloatingTabBarFullscreenRootMenuView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var needToBeReset = true
        //Look if the marging seems already updated
        val indicator = menuView.mGBRecyclerAdapter.getGBRecycleViewIndicator(0) as FloatingTabBarFullscreenClassicLinkIndicator
        indicator.viewCell?.let {
            // The elvis binds before ==, so params that are not margin params count as 0. For
            // example, a margin of 20.getPx() skips the reset, and 0 keeps it. A null viewCell
            // also leaves needToBeReset true.
            if((it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0 == 20.getPx()) {
                needToBeReset = false
            }
        }

        if (needToBeReset) {
            menuView.menuItemsViewIterator(FloatingTabBarFullscreenMenuItemLowerToStart)
        }

        // delay suspends without blocking the thread, so the reset pass and the slide-up pass are
        // applied 50 ms apart.
        delay(50)

        menuView.menuItemsViewIterator(FloatingTabBarFullscreenMenuItemSlideUp(menuView))
    }
}

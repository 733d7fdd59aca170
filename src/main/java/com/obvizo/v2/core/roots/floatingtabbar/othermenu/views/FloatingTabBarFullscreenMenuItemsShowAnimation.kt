package com.obvizo.v2.core.roots.floatingtabbar.othermenu.views

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The show animation of the fullscreen menu's items: they slide up into place, on the main thread
 */
internal fun menuItemsShowAnimationOnMain(
    launchShowAnimation: AtomicReference<Boolean?>,
    menuView: FloatingTabBarFullscreenRootMenuView
): suspend CoroutineScope.() -> Unit = {
    withContext(Dispatchers.Main) {
        // Only a true value starts the slide; false or null skip it. The views are only touched on
        // the main thread.
        if (launchShowAnimation.get() == true) {
            FloatingTabBarFullscreenMenuItemsSlideIn(menuView).invoke(this)
        }
    }
}

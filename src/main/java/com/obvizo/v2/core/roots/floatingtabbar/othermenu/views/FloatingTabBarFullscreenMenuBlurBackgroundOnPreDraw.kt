package com.obvizo.v2.core.roots.floatingtabbar.othermenu.views

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup

/**
 * Before the menu shows: a blurred picture of the screen behind it becomes its background, then the menu animates in
 */
internal class FloatingTabBarFullscreenMenuBlurBackgroundOnPreDraw(
    private val view: View,
    private val menuView: FloatingTabBarFullscreenRootMenuView,
    private val backgroundView: ViewGroup
) : Runnable {
    override fun run() {
        // A view with no size yet skips the blur, but the menu still animates in below.
        if (view.width > 0 && view.height > 0) {
            val screen = menuView.getBackgroundBitmap(backgroundView)
            // Scaling down then up with filtering blurs the picture
            val small = Bitmap.createScaledBitmap(screen, maxOf(1, screen.width / BLUR_FACTOR), maxOf(1, screen.height / BLUR_FACTOR), true)
            menuView.mBackgroundBlurEffectView.setImageBitmap(Bitmap.createScaledBitmap(small, screen.width, screen.height, true))
        }
        // Runs whether or not the blur was made, so the menu always appears.
        menuView.doShowAnimation()
    }

    private companion object {
        /**
         * For example, a 1080×2400 screen shrinks to 67×150. maxOf(1, …) keeps a side from being
         * 0, which createScaledBitmap rejects.
         */
        const val BLUR_FACTOR = 16
    }
}

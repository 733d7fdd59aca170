package com.obvizo.v2.core.maps.detail.fragments

import android.view.View

/**
 * Run once the container is measured. Before that measuredHeight is 0 and the buttons would stay
 * in view.
 */
class HideAnimatedButtonsOnPreDraw(private val view: View, private val fragment: MapsDetailGrenadineFragment) : Runnable {
    override fun run() {
        // Save the measured height of the buttons container
        fragment.mButtonsContainerHeight = view.measuredHeight
        // Move the buttons down by their own height to hide them
        fragment.mAnimatedButtonsRoot.translationY = fragment.mButtonsContainerHeight.toFloat()
    }
}

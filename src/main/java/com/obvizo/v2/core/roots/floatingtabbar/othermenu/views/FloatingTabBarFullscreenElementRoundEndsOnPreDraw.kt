/*
 * When run, replaces the outline provider of the element's info container with a rounded rectangle
 * covering the container's whole size.
 */
package com.obvizo.v2.core.roots.floatingtabbar.othermenu.views

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Once laid out, the item's container gets rounded ends
 */
internal class FloatingTabBarFullscreenElementRoundEndsOnPreDraw(
    private val view: View,
    private val elementView: FloatingTabBarFullscreenElementView
) : Runnable {
    override fun run() {
        elementView.viewInfosContainer.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                // The radius is half of view's height, not the container's: a view 40 px high
                // gives 20 px corners.
                outline.setRoundRect(0, 0, v.width, v.height, view.height / 2f)
            }
        }
    }
}

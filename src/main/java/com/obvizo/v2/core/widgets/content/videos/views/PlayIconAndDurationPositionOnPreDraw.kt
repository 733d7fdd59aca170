/*
 * Runnable that re-evaluates a video banner cell's overlay: it hides the duration text when its
 * container is no taller than one line of that text, and, when the play icon is enabled, shrinks
 * its top margin or hides it so the icon's bottom plus two gutters fits inside the container. It
 * reads laid-out bounds, so results only make sense after the cell's views have been laid out.
 */
package com.obvizo.v2.core.widgets.content.videos.views

import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class PlayIconAndDurationPositionOnPreDraw(
        private val cell: WVideoImmersiveCardBannerCell,
        private val gutter: Int,
        private val playIconMarginTop: Int
) : Runnable {

    override fun run() {
        //recalcule la position du bouton play et hide or show duration

        val fm = cell.mDuration.paint.fontMetrics
        // Spans from the higher of top/ascent to the lower of bottom/descent; e.g. top -20, ascent
        // -18, bottom 6, descent 5 gives 6 - (-20) = 26 px.
        val textHeight = max(fm.bottom, fm.descent) - min(fm.top, fm.ascent)

        if (cell.mContainerPlayIconDuration.height <= textHeight) {
            cell.mDuration.visibility = View.GONE
        } else {
            if (cell.mDuration.text.isNotEmpty()) {
                cell.mDuration.visibility = View.VISIBLE
            } else {
                cell.mDuration.visibility = View.GONE
            }
        }
        if (cell.uiParameters.mShowPlayIcon) {
            // Overshoot of icon bottom plus double gutter past container bottom; e.g. icon bottom
            // 100, gutter 8, container bottom 110 gives 6, so a default margin of 20 becomes 14.
            val containerPlayIconDurationMargin = cell.mPlayIcon.bottom + (gutter * 2) - cell.mContainerPlayIconDuration.bottom
            val newMarginPlayIcon = playIconMarginTop - containerPlayIconDurationMargin

            if (cell.mContainerPlayIconDuration.bottom < cell.mPlayIcon.bottom + (gutter * 2)) {
                // Shrinking by the overshoot leaves no positive margin, so the icon is hidden
                // instead.
                if (newMarginPlayIcon <= 0) {
                    cell.setPlayVisibility(false)
                } else {
                    cell.setPlayVisibility(true)
                    val params = cell.mPlayIcon.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0, newMarginPlayIcon, 0, 0)
                    cell.mPlayIcon.layoutParams = params
                }
            } else {
                // Enough room, so the default top margin is restored, undoing any earlier shrink.
                cell.setPlayVisibility(true)
                val params = cell.mPlayIcon.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, playIconMarginTop, 0, 0)
                cell.mPlayIcon.layoutParams = params
            }
        }
    }
}

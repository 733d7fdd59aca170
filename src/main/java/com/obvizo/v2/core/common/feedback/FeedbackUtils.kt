package com.obvizo.v2.core.common.feedback

import kotlin.math.abs

object FeedbackUtils {

    /** Part of a page that a slide crosses to give a feedback */
    private const val SLIDE_THRESHOLD = 0.5f

    /**
     * Whether a pager slide, going from one page offset (0..1) to the next, has just crossed the middle of the page
     * (a jump of the offset when the page changes is not a crossing)
     */
    fun getSlideThresholdResult(lastPercentage: Float, percentage: Float): Boolean =
        abs(percentage - lastPercentage) < SLIDE_THRESHOLD && (lastPercentage < SLIDE_THRESHOLD) != (percentage < SLIDE_THRESHOLD)
}

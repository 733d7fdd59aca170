/*
 * Lets each fading edge of a HorizontalScrollView be switched off on its own. The setters store a
 * flag for one side and redraw. The strength getters read that flag when the view draws its edges.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * HorizontalScrollView whose left and right fading edges can each be turned off
 */
open class GBHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private var leftFadingEdgeEnabled = true
    private var rightFadingEdgeEnabled = true

    fun setEnableLeftFadingEdge(enabled: Boolean) {
        leftFadingEdgeEnabled = enabled
        invalidate()
    }

    fun setEnableRightFadingEdge(enabled: Boolean) {
        rightFadingEdgeEnabled = enabled
        invalidate()
    }

    /**
     * A strength of 0 draws no fade on that side; when the side is enabled, the platform's
     * strength is returned unchanged.
     */
    override fun getLeftFadingEdgeStrength(): Float = if (leftFadingEdgeEnabled) super.getLeftFadingEdgeStrength() else 0f

    override fun getRightFadingEdgeStrength(): Float = if (rightFadingEdgeEnabled) super.getRightFadingEdgeStrength() else 0f
}

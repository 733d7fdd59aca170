/*
 * Clips every child's drawing to a circle centred in the view, with a radius of half the smaller
 * side; the path is rebuilt on each size change and applied before each child draws.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.obvizo.v2.core.common.viewgroups.GBFrameLayout

class GBContainerCircleIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GBFrameLayout(context, attrs, defStyleAttr) {

    private val clipPath = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // addCircle appends, so without reset old circles would pile up.
        clipPath.reset()
        // For example, a 200×100 view gives centre (100, 50) and radius 50.
        clipPath.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // Only children pass through here, so the container's own background stays unclipped.
        canvas.clipPath(clipPath)
        return super.drawChild(canvas, child, drawingTime)
    }
}

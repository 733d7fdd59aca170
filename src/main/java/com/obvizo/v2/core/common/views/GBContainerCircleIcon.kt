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

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        canvas.clipPath(clipPath)
        return super.drawChild(canvas, child, drawingTime)
    }
}

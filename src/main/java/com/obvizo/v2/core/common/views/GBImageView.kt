/*
 * Clips an image view's drawing to a rounded rectangle whose radius comes from a settings shape.
 * setGBSettingsShape turns the shape into a pixel radius and redraws, and onDraw then clips the
 * canvas before the image itself is drawn.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

/**
 * ImageView whose image is clipped to the corners of a settings shape
 */
class GBImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var cornerRadius = 0f
    private val clipPath = Path()

    fun setGBSettingsShape(shape: GBSettingsShape) {
        cornerRadius = GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(shape))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of 0 (the default before any shape is set, or a shape giving no radius) skips
        // clipping, so the image draws with square corners.
        if (cornerRadius > 0f) {
            clipPath.reset()
            clipPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }
}

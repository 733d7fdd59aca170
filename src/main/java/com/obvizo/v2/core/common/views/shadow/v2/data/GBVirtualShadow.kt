package com.obvizo.v2.core.common.views.shadow.v2.data

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIShadow
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

/**
 * A shadow drawn by hand on a canvas: the shape placed with setShadowPosition, blurred and offset.
 * Lengths are in pixels.
 */
class GBVirtualShadow private constructor(
    private val cornerRadius: Float,
    private val blur: Float,
    private val offsetX: Float,
    private val offsetY: Float,
    var shadowColor: Int
) {

    /**
     * The shape casting the shadow, once placed
     */
    var shadowPath: Path? = null
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        if (blur > 0f) maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
    }

    fun setShadowPosition(left: Int, right: Int, top: Int, bottom: Int) {
        val path = shadowPath ?: Path().also { shadowPath = it }
        path.reset()
        path.addRoundRect(RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
    }

    /**
     * Draws the shadow outside the shape (the shape itself covers what falls under it)
     */
    fun onDraw(canvas: Canvas) {
        val path = shadowPath ?: return
        paint.style = Paint.Style.FILL
        paint.color = shadowColor
        canvas.save()
        canvas.translate(offsetX, offsetY)
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    /**
     * Draws the shadow inside the shape, along its edges
     */
    internal fun onDrawInner(canvas: Canvas) {
        val path = shadowPath ?: return
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2 * maxOf(blur, 1f)
        paint.color = shadowColor
        canvas.save()
        canvas.clipPath(path)
        canvas.translate(offsetX, offsetY)
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    companion object {

        /**
         * @param borderSize the border drawn around the shape (px): the shadow starts outside it
         * @return the shadow, or null when the settings disable it
         */
        @JvmStatic
        fun newInstance(shadow: GBSettingsShadow, shape: GBSettingsShape, borderSize: Int): GBVirtualShadow? {
            if (!shadow.isEnabled) return null
            val context = GBApplication.getAppContext()
            // blur and vertical offset (dp) of the preset levels; custom shadows give their own
            val (blurDp, offsetXDp, offsetYDp) = when (shadow.type) {
                GBUIShadow.ShadowLevels.LOW -> Triple(4, 0, 1)
                GBUIShadow.ShadowLevels.MEDIUM -> Triple(8, 0, 2)
                GBUIShadow.ShadowLevels.HIGH -> Triple(16, 0, 4)
                else -> Triple(shadow.blur, shadow.offset.x, shadow.offset.y)
            }
            return GBVirtualShadow(
                GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(shape)) + borderSize,
                GBUiUtils.convertDpToPixel(blurDp, context).toFloat(),
                GBUiUtils.convertDpToPixel(offsetXDp, context).toFloat(),
                GBUiUtils.convertDpToPixel(offsetYDp, context).toFloat(),
                GBUiUtils.addOpacityOnColor(GBUIColor(shadow.color), shadow.opacity).toInt()
            )
        }
    }
}

/*
 * Paints one rounded rectangle across the whole view. setBackground sets the fill colour and
 * radius, setBorderSettings sets the radius and the stroke's width and colour, and setInnerShadow
 * sets a shadow drawn inside the border. setBackground and setBorderSettings both write the corner
 * radius, so whichever is called later decides it. Each setter invalidates the view, and onDraw
 * rebuilds the path from the current size, then draws the fill, then the shadow, then the border,
 * so the border stays on top.
 */
package com.obvizo.v2.core.common.views.background

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.styles.v2.GBUIBackgroundV2
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

/**
 * Fills its bounds with a shaped background, an inner shadow along the edges and a border
 */
class GBBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var cornerRadius = 0f
    private var innerShadow: GBVirtualShadow? = null
    private val shapePath = Path()

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // A zero width means no border: onDraw then insets the shape by nothing and skips the
        // stroke.
        strokeWidth = 0f
    }

    /**
     * Fills the shape with the background's color and opacity
     */
    fun setBackground(background: GBUIBackgroundV2, shape: GBUIShape) {
        fillPaint.color = GBUiUtils.addOpacityOnColor(background.color, background.opacity).toInt()
        cornerRadius = GBUiUtils.getRadiusForShape(context, shape)
        invalidate()
    }

    /**
     * @param borderWidth in dp
     */
    fun setBorderSettings(shape: GBSettingsShape, borderWidth: Int, borderColor: Int) {
        cornerRadius = GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(shape))
        borderPaint.strokeWidth = GBUiUtils.convertDpToPixel(borderWidth, context).toFloat()
        borderPaint.color = borderColor
        invalidate()
    }

    /**
     * @param borderSize in dp: the shadow is drawn inside the border
     */
    fun setInnerShadow(shadow: GBSettingsShadow, shape: GBSettingsShape, borderSize: Int) {
        // The border's width in pixels is passed to the shadow as a negative offset; for example,
        // 2 dp at density 2 gives -4.
        innerShadow = GBVirtualShadow.newInstance(shadow, shape, -GBUiUtils.convertDpToPixel(borderSize, context))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half of a stroke falls outside its path, so the shape is inset by half the border width
        // to keep the whole stroke inside the view; for example, a 4 px border gives a rectangle
        // from 2 to width - 2.
        val inset = borderPaint.strokeWidth / 2
        shapePath.reset()
        shapePath.addRoundRect(inset, inset, width - inset, height - inset, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.drawPath(shapePath, fillPaint)
        innerShadow?.let {
            // The shadow's bounds stop at the border's full width on each side, truncated to whole
            // pixels, so a 4.5 px border gives 4.
            val border = borderPaint.strokeWidth.toInt()
            it.setShadowPosition(border, width - border, border, height - border)
            it.onDrawInner(canvas)
        }
        // The same path as the fill is stroked, so the border follows the fill's corners.
        if (borderPaint.strokeWidth > 0f) canvas.drawPath(shapePath, borderPaint)
    }
}

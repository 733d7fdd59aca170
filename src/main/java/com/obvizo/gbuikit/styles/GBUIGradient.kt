package com.obvizo.gbuikit.styles

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable

/**
 * A linear gradient between colors, from a start point to an end point given as fractions (0..1) of the drawn area
 */
class GBUIGradient @JvmOverloads constructor(
    val isEnabled: Boolean = false,
    val colors: IntArray = IntArray(0),
    val startPointX: Float = 0f,
    val startPointY: Float = 0f,
    val endPointX: Float = 0f,
    val endPointY: Float = 1f
) {

    /**
     * A gradient needs at least two colors
     */
    val isValid: Boolean
        get() = colors.size >= 2

    /**
     * Builds the gradient shader for the size of the drawable, null if the gradient is not valid
     */
    val shaderFactory: ShapeDrawable.ShaderFactory?
        get() = if (!isValid) null else object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader = LinearGradient(
                startPointX * width, startPointY * height, endPointX * width, endPointY * height,
                colors, null, Shader.TileMode.CLAMP
            )
        }
}

package com.obvizo.gbuikit.styles

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * A color (ARGB int); transparent by default
 */
class GBUIColor @JvmOverloads constructor(@ColorInt private val color: Int = Color.TRANSPARENT) {


    @ColorInt
    fun toInt(): Int = color

    /**
     * Only alpha counts: 0x00FFFFFF is transparent too, whatever its RGB.
     */
    fun isTransparent(): Boolean = Color.alpha(color) == 0
}

package com.obvizo.gbuikit.styles

import android.graphics.Typeface
import androidx.annotation.ColorInt

/**
 * A text style: typeface (null = default), size in sp and color
 */
class GBUIFont(val typeface: Typeface?, val size: Int, @ColorInt val color: Int)

/*
 * Swaps the typeface on the paint used both to measure and to draw the span, so the measured width
 * matches what is drawn; a null typeface leaves the paint's own typeface in place.
 */
package com.obvizo.v2.core.common.utils.ui

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Draws its text with the typeface (the paint's own when null)
 */
class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        applyTypeface(textPaint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyTypeface(textPaint)
    }

    private fun applyTypeface(paint: Paint) {
        if (typeface != null) {
            paint.typeface = typeface
        }
    }
}

/*
 * Applies a GBUIFont's typeface, size and color to an AppCompatTextView in one call.
 */
package com.obvizo.gbuikit.components.textview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import com.obvizo.gbuikit.styles.GBUIFont

/**
 * Text view styled by a GBUIFont
 */
open class GBUITextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    fun setFont(font: GBUIFont) {
        typeface = font.typeface
        // The size is read as scaled pixels, so it follows the user's text-size setting: a font
        // size of 16 gives 16sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size.toFloat())
        setTextColor(font.color)
    }
}

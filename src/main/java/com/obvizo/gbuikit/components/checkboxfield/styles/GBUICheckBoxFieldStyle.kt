package com.obvizo.gbuikit.components.checkboxfield.styles

import android.content.Context
import android.graphics.drawable.Drawable

import com.obvizo.gbuikit.components.checkboxfield.GBUICheckBoxField
import com.obvizo.gbuikit.styles.selectionbox.GBUISelectionBoxStyle

/**
 * Draws the boxes of a GBUICheckBoxField in a given style
 */
abstract class GBUICheckBoxFieldStyle(protected val view: GBUICheckBoxField, protected val style: GBUISelectionBoxStyle) {

    abstract fun getDefaultUnselectedColor(context: Context): Int

    /**
     * Box of a checked checkbox, size x size pixels
     */
    abstract fun createFieldCheckboxOnStateDrawable(c: Context, color: Int, size: Int): Drawable

    /**
     * Box of an unchecked checkbox, size x size pixels
     */
    abstract fun createFieldCheckboxOffStateDrawable(c: Context, color: Int, size: Int): Drawable
}

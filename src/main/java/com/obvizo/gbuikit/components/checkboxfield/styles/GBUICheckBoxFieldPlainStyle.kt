/*
 * Supplies the plain look of a checkbox field: a resource colour for the unselected state, a flat
 * rounded square for the off state, and for the on state the marker image over a colour backing.
 * Both state drawables take their corner radius from the style's shape through
 * GBUICheckBoxFieldUtils, so the two states share one outline and the same pixel size.
 */
package com.obvizo.gbuikit.components.checkboxfield.styles

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.checkboxfield.GBUICheckBoxField
import com.obvizo.gbuikit.components.checkboxfield.utils.GBUICheckBoxFieldUtils
import com.obvizo.gbuikit.styles.selectionbox.GBUISelectionBoxStyle

/**
 * CheckBoxField plain style
 */
class GBUICheckBoxFieldPlainStyle(view: GBUICheckBoxField, style: GBUISelectionBoxStyle):
    GBUICheckBoxFieldStyle(view, style)
{

    override fun getDefaultUnselectedColor(context: Context): Int {
        return ContextCompat.getColor(context, R.color.checkbox_unselected_color_plain)
    }

    override fun createFieldCheckboxOnStateDrawable(c: Context, color: Int, size: Int):Drawable {

        // The marker resource must be a bitmap drawable, because the cast is what gives access to
        // its pixels.
        val mask = (ContextCompat.getDrawable(c, R.drawable.checkbox_marker) as BitmapDrawable).bitmap
        val scaledMask = Bitmap.createScaledBitmap(mask, size, size, true)
        // With no density set, the bitmap is drawn at its pixel size, so it stays size by size on
        // any screen.
        scaledMask.density = Bitmap.DENSITY_NONE
        val coloredBitmap =
            Bitmap.createBitmap(scaledMask.width, scaledMask.height, scaledMask.config)
        val canvas = Canvas(coloredBitmap)
        // The colour fills the whole square first and the marker is then drawn over it with a
        // default paint, so the colour shows wherever the marker is transparent.
        canvas.drawColor(color)
        canvas.drawBitmap(scaledMask, Matrix(), Paint())

        val radius: Float =GBUICheckBoxFieldUtils.getRadiusForShape(c, style.shape)

        return BitmapDrawable(
            c.resources,
            GBUICheckBoxFieldUtils.getRoundedCornerBitmap(coloredBitmap, radius, false)
        )
    }

    override fun createFieldCheckboxOffStateDrawable(c: Context, color: Int, size: Int):GradientDrawable
    {
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.cornerRadius = GBUICheckBoxFieldUtils.getRadiusForShape(c, style.shape)
        background.setColor(color)
        background.setSize(size, size)

        return background
    }
}

package com.obvizo.gbuikit.components.checkboxfield.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils

object GBUICheckBoxFieldUtils {

    /**
     * Corner radius (px) of a box with this shape
     */
    fun getRadiusForShape(context: Context, shape: GBUIShape?): Float = GBUiUtils.getRadiusForShape(context, shape)

    /**
     * Copy of the bitmap cut to a rounded rectangle of the given corner radius (px), or to a circle
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, radius: Float, circle: Boolean): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint().apply { isAntiAlias = true }
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        if (circle) {
            canvas.drawOval(rect, paint)
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return output
    }
}

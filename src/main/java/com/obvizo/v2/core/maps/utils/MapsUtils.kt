/*
 * Renders map thumbnail pins: a picture framed by a white stroke and a soft drop shadow.
 * getThumbPinVirtualShadow and getThumbPinBorderPaint supply the shadow and border paint that
 * createCustomThumbPin takes as arguments. createCustomThumbPin draws into a bitmap larger than
 * the picture in three passes: first the shadow outside the shape, then the border along the
 * shape's path, and last the picture, or a flat fill, clipped to that path.
 */
package com.obvizo.v2.core.maps.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Region
import android.os.Build
import com.obvizo.gbuikit.styles.GBUIShadow
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsOffset
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

object MapsUtils{

    /**
     * Shadow settings are black at 15% opacity with blur 4, shifted 2 down, around a custom shape
     * of radius 67. Its border width of 9 matches the stroke width set in getThumbPinBorderPaint.
     */
    fun getThumbPinVirtualShadow():GBVirtualShadow{
        //initialize shadow
        val shadow = GBSettingsShadow()
        shadow.enabled = true
        shadow.position = GBUIShadow.ShadowPosition.EXTERNAL
        shadow.type = GBUIShadow.ShadowLevels.CUSTOM
        shadow.blur = 4
        shadow.color = Color.BLACK
        shadow.opacity = 0.15f

        val offset = GBSettingsOffset()
        offset.x = 0
        offset.y = 2
        shadow.offset = offset

        //initialize shape
        val shape = GBSettingsShape()
        shape.type = GBUIShape.ShapeType.CUSTOM
        shape.radius = 67
        //initialize border width
        val currentThumbBorderWidth = 9

        return GBVirtualShadow.newInstance(shadow, shape, currentThumbBorderWidth)!!
    }

    fun getThumbPinBorderPaint():Paint{
        // border
        val borderPaint = Paint()
        borderPaint.color = Color.WHITE
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = 9F
        return borderPaint
    }

    fun createCustomThumbPin(bitmap: Bitmap?, size: Int, virtualShadow: GBVirtualShadow, borderPaint: Paint): Bitmap {
        // A fifth of the size is reserved for the shadow, split evenly on each side. For example,
        // size 100 gives shadowSpace 20, a 120 by 120 output, and the shape placed from 10 to 110
        // on both axes.
        val shadowSpace = (0.2 * size).toInt()

        // Scale and center crop the main bitmap
        var croppedBitmap: Bitmap? = null
        var config = Bitmap.Config.ARGB_8888

        bitmap?.let{
            croppedBitmap = UiUtils.scaleBitmapCenterCrop(it, size, size)
            // The output keeps the source bitmap's config when it reports one, and otherwise stays
            // ARGB_8888.
            config = it.config ?: config
        }

        val outputBitmap = Bitmap.createBitmap(size+shadowSpace, size+shadowSpace, config)
        val canvas = Canvas(outputBitmap)

        canvas.save()

        //create shadow
        virtualShadow.setShadowPosition(shadowSpace/2, size+shadowSpace/2,shadowSpace/2, size+shadowSpace/2)
        //exclude shadow area for the location/user picture
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Clipping out the shape path lets onDraw paint the shadow only around the shape. The
            // save and restore around this step lift the clip again before the border is drawn.
            canvas.clipOutPath(virtualShadow.shadowPath!! )
        }else {
            @Suppress("DEPRECATION")
            canvas.clipPath(virtualShadow.shadowPath!!, Region.Op.DIFFERENCE);
        }

        //DRAW SHADOW ONLY
        virtualShadow.onDraw(canvas)

        canvas.restore()

        //Draw border
        canvas.drawPath(virtualShadow.shadowPath!!, borderPaint)

        //from now on the paint area of the canvas outside the shadow shape is discarded
        canvas.clipPath(virtualShadow.shadowPath!!)


        //DRAW MAIN IMAGE
        //if a bitmap is provided
        croppedBitmap?.let{
            //draw Main Image
            val mainBitmapPaint = Paint()
            mainBitmapPaint.isAntiAlias = true
            // The cropped picture is offset by half the shadow margin, so it lines up with the
            // shape bounds set on the virtual shadow.
            canvas.drawBitmap(it, shadowSpace.toFloat()/2, shadowSpace.toFloat()/2, mainBitmapPaint)
        //fill bg if not
        }?: run {
            val emptyBackgroundPaint = Paint()
            emptyBackgroundPaint.color = Color.parseColor("#F1F1F1")
            // drawPaint fills the whole current clip, so with no bitmap the inside of the shape
            // becomes light grey within the border.
            canvas.drawPaint(emptyBackgroundPaint)
        }

        return outputBitmap
    }
}

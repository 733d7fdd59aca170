package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.Settings

/**
 * Top of a detail's content background, with the section shape's rounded top corners: it stands at the top of the
 * content when the content fills the width (no margins), so the content seems to start on a rounded sheet
 */
class ContentCornerBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var cornerRadius = 0f

    /**
     * Takes the section's detail background color and shape
     */
    fun initUI(sectionId: String) {
        paint.color = Settings.getGbsettingsSectionDetailListbackgroundcolor(sectionId)
        cornerRadius = GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(Settings.getGbsettingsSectionsShape(sectionId)))
        invalidate()
    }

    fun displayBackground() {
        visibility = VISIBLE
    }

    fun hideBackground() {
        visibility = INVISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        path.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(),
            floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f), Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}

package com.obvizo.v2.core.common.views.shadow

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

/**
 * Stands behind a view, at its place and size, and draws that view's shadow around its own bounds
 * (its parent lets it draw outside them).
 */
class GBExternalShadow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var virtualShadow: GBVirtualShadow? = null

    private var clearBackground = false

    /**
     * Takes the fixed width and height of the shadowed view's layout params
     */
    fun setViewLayoutParams(params: ViewGroup.LayoutParams?) {
        val ownParams = layoutParams ?: return
        if (params == null) return
        if (params.width >= 0) ownParams.width = params.width
        if (params.height >= 0) ownParams.height = params.height
        layoutParams = ownParams
    }

    fun setGBSettingsShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        virtualShadow = GBVirtualShadow.newInstance(shadow, shape, 0)
        invalidate()
    }

    /**
     * Whether the area of the shape stays clear, so that the shadow does not show through a see-through view
     */
    fun setClearBackgroundEnabled(enabled: Boolean) {
        clearBackground = enabled
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? ViewGroup)?.clipChildren = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val shadow = virtualShadow ?: return
        shadow.setShadowPosition(0, width, 0, height)
        canvas.save()
        if (clearBackground) shadow.shadowPath?.let { canvas.clipOutPath(it) }
        shadow.onDraw(canvas)
        canvas.restore()
    }
}

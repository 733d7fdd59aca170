/*
 * Draws a shadow around the view that the parent class exposes. Shadow settings become a virtual
 * shadow once, and each draw pass moves that shadow to the view's current bounds and paints it
 * before the children are drawn, so it sits beneath them.
 */
package com.obvizo.v2.core.common.views.shadow

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.obvizo.gbuikit.components.GBUISingleChildView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

class GBVirtualShadowContainer : GBUISingleChildView {
    var virtualShadow: GBVirtualShadow? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
            : super(context, attrs, defStyle) {
        // Clipping is turned off so a shadow reaching past the view or the padding is not cut, and
        // drawing is enabled so that onDraw runs for this group.
        clipToPadding = false
        clipChildren = false
        setWillNotDraw(false)
    }

    fun setSettingsShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        virtualShadow = GBVirtualShadow.newInstance(shadow, shape, 0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val shadow = virtualShadow
        if (shadow != null) {
            view?.let {
                val bounds = UiUtils.getViewBounds(it)
                virtualShadow?.setShadowPosition(bounds.left, bounds.right, bounds.top, bounds.bottom)
                virtualShadow?.onDraw(canvas)
            }
        }
    }
}

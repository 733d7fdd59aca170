package com.obvizo.v2.core.common.viewgroups

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

open class GBConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var isRtlInitialize = false

    /**
     * Indique si la direction du layout a déjà été initialisée.
     */
    fun setRtlInitialize(isRtl: Boolean) {
        isRtlInitialize = isRtl
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Initialise le layout en fonction de la langue
     **/
    fun setIsRtl(isRtl: Boolean) {
        isRtlInitialize = true
        layoutDirection = if (isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }
}

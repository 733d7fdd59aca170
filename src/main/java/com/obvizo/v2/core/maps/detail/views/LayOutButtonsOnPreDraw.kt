package com.obvizo.v2.core.maps.detail.views

import android.view.View
import android.widget.LinearLayout

class LayOutButtonsOnPreDraw(
    private val buttonsContainer: LinearLayout,
    private val isRtl: Boolean,
    private val owner: MapsDetailGrenadineButtonsContainer
) : Runnable {
    override fun run() {
        // The buttons start from the right in a right-to-left section
        buttonsContainer.layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        // Size each button once measured: at most the max width, spaced, or the whole width when alone
        val count = buttonsContainer.childCount
        for (i in 0 until count) {
            // i < count - 1 is true for every button but the last, and count == 1 marks a lone
            // button.
            owner.applyCorrectedLayoutParams(buttonsContainer.getChildAt(i), i < count - 1, count == 1)
        }
    }
}

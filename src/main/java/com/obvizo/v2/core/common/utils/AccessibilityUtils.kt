package com.obvizo.v2.core.common.utils

import android.app.Activity
import android.content.Context
import android.view.accessibility.AccessibilityManager

object AccessibilityUtils {

    /**
     * Has the screen reader (when one is on) read the text out
     */
    fun announceAccessibilityEvent(activity: Activity, text: String?) {
        val manager = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (manager.isEnabled && !text.isNullOrEmpty()) {
            activity.window.decorView.announceForAccessibility(text)
        }
    }
}

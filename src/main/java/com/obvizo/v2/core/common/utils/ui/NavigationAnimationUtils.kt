package com.obvizo.v2.core.common.utils.ui

import android.app.Activity
import com.obvizo.v2.R

object NavigationAnimationUtils {

    /**
     * Slides the screen just started in from the side, over the screen of the section
     */
    fun overrideForwardAnimation(activity: Activity, sectionId: String) {
        activity.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)
    }
}

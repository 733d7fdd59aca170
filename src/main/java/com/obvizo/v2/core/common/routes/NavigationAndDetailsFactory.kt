package com.obvizo.v2.core.common.routes

import androidx.fragment.app.Fragment
import com.obvizo.v2.R
import com.obvizo.v2.core.common.activities.RootActivity
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

/**
 * Where the app's screens are made: the screen of each kind of section, and the detail screens of their items
 */
object NavigationAndDetailsFactory {

    /**
     * The screen of a section, by its type and template; null for a section that has no screen of its own (click-to)
     */
    @JvmStatic
    @JvmOverloads
    fun createSectionFragment(sectionId: String, subsectionIndex: Int = 0): Fragment? {
        return when (Settings.getGbsettingsSectionsType(sectionId)) {
            else -> null
        }
    }

    /**
     * Shows a section's screen over the current one, sliding in from the side
     */
    @JvmStatic
    fun pushSectionFragment(activity: RootActivity, sectionId: String, fragment: Fragment) {
        activity.pushFragment(sectionId, fragment, R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation,
            R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation, true)
    }
}

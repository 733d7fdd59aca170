package com.obvizo.v2.core.common.navbar.utils

import android.graphics.Color
import com.obvizo.v2.GBApplication
import com.obvizo.v2.R
import com.obvizo.v2.data.Settings

/**
 * The navigation bar of a section's screens, from the section's settings (gbsettings.sections.<id>.navbar)
 */
object NavbarUtils {

    /**
     * The height of the navigation bar once collapsed (its small template)
     */
    fun getCollapsedNavbarHeight(sectionId: String): Int =
        GBApplication.getAppResources().getDimensionPixelSize(R.dimen.navbar_template_small_height)

    /**
     * Whether the content shows through the navigation bar's background (so it starts under the bar)
     */
    fun isNavbarBackgroundTransparent(sectionId: String): Boolean = Color.alpha(getNavbarBackgroundColor(sectionId)) < 255

    /**
     * Whether the navigation bar has no background at all
     */
    fun isNavbarTransparent(sectionId: String): Boolean = Color.alpha(getNavbarBackgroundColor(sectionId)) == 0

    private fun getNavbarBackgroundColor(sectionId: String): Int =
        Settings.getColor(Settings.getObject(Settings.getGbsettingsSections(sectionId), "navbar"), "backgroundColor", Color.WHITE)
}

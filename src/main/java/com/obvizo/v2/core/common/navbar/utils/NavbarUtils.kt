package com.obvizo.v2.core.common.navbar.utils

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import com.obvizo.v2.GBApplication
import com.obvizo.v2.R
import com.obvizo.v2.core.common.navbar.views.GBNavbar
import com.obvizo.v2.data.Settings

/**
 * The navigation bar of a section's screens, from the section's settings (gbsettings.sections.<id>.navbar)
 */
object NavbarUtils {

    /**
     * The navigation bar of a section's screen, added to the container when one is given
     *
     * @param subsectionIndex the subsection whose title the bar shows (-1: the section's title)
     * @param collapseOnScroll the bar slides away while the content scrolls down, and comes back when it scrolls up
     * @param transparent the bar has no background, whatever the settings say
     */
    fun generateNavbar(activity: Activity, sectionId: String, subsectionIndex: Int, collapseOnScroll: Boolean, transparent: Boolean, container: ViewGroup?): GBNavbar {
        val title = if (subsectionIndex < 0) Settings.getGbsettingsSectionsTitle(sectionId) else Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionIndex)
        val navbar = GBNavbar(activity)
        navbar.initUI(sectionId, title, collapseOnScroll, if (transparent) Color.TRANSPARENT else getNavbarBackgroundColor(sectionId))
        container?.addView(navbar)
        return navbar
    }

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

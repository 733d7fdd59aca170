package com.obvizo.v2.core.data.links

import android.app.Activity
import android.content.Context
import com.obvizo.v2.core.common.activities.RootActivity
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.models.GBLinkNavigation
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Opens what a link of the app's menus and widgets points to: a click-to section's page, or a section of the app
 */
object GBLinkNavigationController {

    /**
     * @param fromRootMenu the link is an element of the root menu: its section becomes the root screen's content
     */
    @JvmStatic
    @JvmOverloads
    fun openLinkNavigation(context: Context, linkNavigation: GBLinkNavigation, fromRootMenu: Boolean = false) {
        val sectionId = linkNavigation.sectionid
        val rootScreen = if (fromRootMenu) context as? AbsRootBrowsingActivity<*> else null
        rootScreen?.hideMenu()
        if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO) {
            GBLinksManager.instance().processLink(context as Activity, Settings.getGbsettingsSectionsUrl(sectionId), sectionId, true)
            return
        }
        if (rootScreen != null) {
            rootScreen.openRootSection(sectionId)
        } else if (context is RootActivity) {
            NavigationAndDetailsFactory.createSectionFragment(sectionId)?.let { NavigationAndDetailsFactory.pushSectionFragment(context, sectionId, it) }
        }
    }
}

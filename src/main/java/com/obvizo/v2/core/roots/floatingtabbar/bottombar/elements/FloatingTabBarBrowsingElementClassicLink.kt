/*
 * Describes one floating tab bar link: the base element's id, type and navigation, plus its title,
 * its icon and whether it sits on the fullscreen menu. An optional override node is read once, at
 * construction, into per-link fonts, textures, colors and a background image. When the node is
 * null, every such field is null or 0 and isOverride is false, so indicators fall back to the
 * bar-wide look.
 */
package com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements

import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.v2.core.data.models.GBLinkNavigation
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.core.data.models.settings.GBSettingsMedia
import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem
import com.obvizo.v2.data.Settings

/**
 * A link of the floating tab bar (or of its fullscreen menu), with the look its settings may override
 */
class FloatingTabBarBrowsingElementClassicLink(
    elementId: String,
    elementItemType: ElementItemType,
    linkNavigation: GBLinkNavigation,
    val titleText: String,
    val icon: GBSettingsMedia?,
    private val onFullscreenMenu: Boolean,
    overrideNode: JsonNode?
) : GBBaseBrowsingElementItem(elementId, elementItemType, linkNavigation), IFloatingTabBarElementValidation {

    /**
     * An icon given as an image file
     */
    class IconTexture(node: JsonNode?) {
        /**
         * A null node gives no image, so isValid is false; isValid also needs the image's own
         * check to pass.
         */
        val image: GBSettingsImage? = node?.let { GBSettingsImage(it) }
        val isValid: Boolean
            get() = image?.isValid == true
    }

    /**
     * When this is true, indicators take the per-link title font over the bar-wide one, even if
     * the node had no titleFont.
     */
    val isOverride = overrideNode != null
    val overridableTitlefont: GBSettingsFont? = overrideNode?.let { Settings.getObject(it, "titleFont") }?.let { GBSettingsFont(it) }
    val overridableIconSelectedTexture: IconTexture? = overrideNode?.let { IconTexture(Settings.getObject(it, "iconSelectedTexture")) }
    val overridableIconNormalTexture: IconTexture? = overrideNode?.let { IconTexture(Settings.getObject(it, "iconNormalTexture")) }
    /**
     * The color is 0 both when the node is missing and when it lacks the key.
     */
    val overridableIconSelectedColor: Int = overrideNode?.let { Settings.getColor(it, "iconSelectedColor", 0) } ?: 0
    val overridableIconNormalColor: Int = overrideNode?.let { Settings.getColor(it, "iconNormalColor", 0) } ?: 0
    val overridableSelectedBackgroundImage: GBSettingsImage? = overrideNode?.let { Settings.getObject(it, "selectedBackgroundImage") }?.let { GBSettingsImage(it) }
    val overridableSelectedBackgroundColor: Int = overrideNode?.let { Settings.getColor(it, "selectedBackgroundColor", 0) } ?: 0
    val overridableBackgroundColor: Int = overrideNode?.let { Settings.getColor(it, "backgroundColor", 0) } ?: 0

    override fun isOnFullscreenMenu(): Boolean = onFullscreenMenu
}

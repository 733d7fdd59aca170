/*
 * Holds the look of the floating tab bar and of its fullscreen menu. An instance starts with
 * defaults, and generateParameters fills it from the browsing settings node of the given mode. It
 * returns the same instance, so the call can be chained after construction. Indicators build a
 * fresh instance each time they ask for parameters.
 */
package com.obvizo.v2.core.roots.floatingtabbar.common

import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.BrowsingSettingsConstants.ShowTitleType
import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator
import com.obvizo.v2.data.Settings

/**
 * The look of the floating tab bar and of its fullscreen menu, read from the browsing settings
 */
class FloatingTabBarBaseElementUIParams : GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters() {

    var backgroundColor = 0
    var mBackgroundShape = GBSettingsShape()
    var backgroundGradient: GBSettingsGradient? = null
    var borderColor = 0
    var shadow = GBSettingsShadow()
    /**
     * Stays null only while no settings node has been found. After that, a missing color reads as
     * 0.
     */
    var overridableIconSelectedColor: Int? = null
    var overridableIconNormalColor: Int? = null
    var overridableTitleFont: GBSettingsFont? = null
    var overridableSelectedBackgroundColor = 0
    var overridableSelectedBackgroundImage: GBSettingsImage? = null
    var showTitleType = ShowTitleType.ALWAYS

    /**
     * The fullscreen menu's own settings. They stay NONE and 0 unless the node has an otherMenu
     * object.
     */
    private var mOtherBackgroundEffect = BrowsingSettings.BrowsingBgEffectType.NONE
    private var mOtherCloseIconColor = 0
    private var mOtherBackgroundColor = 0

    /**
     * With no settings node for the mode, it returns this with every default kept, including null
     * icon colors.
     */
    fun generateParameters(type: BrowsingSettings.GBBrowsingModeType, location: GBBaseBrowsingElementItem.BrowsingElementLocation): FloatingTabBarBaseElementUIParams {
        val node = BrowsingSettings.getGbsettingsRootBrowsingNode(type) ?: return this
        backgroundColor = Settings.getColor(node, "backgroundColor", 0)
        // Shape and shadow keep their default instances when the node lacks them, while the
        // gradient becomes null.
        Settings.getObject(node, "shape")?.let { mBackgroundShape = GBSettingsShape(it) }
        backgroundGradient = Settings.getObject(node, "backgroundColorGradient")?.let { GBSettingsGradient(it) }
        borderColor = Settings.getColor(node, "borderColor", 0)
        Settings.getObject(node, "shadow")?.let { shadow = GBSettingsShadow(it) }
        overridableIconSelectedColor = Settings.getColor(node, "iconSelectedColor", 0)
        overridableIconNormalColor = Settings.getColor(node, "iconNormalColor", 0)
        overridableTitleFont = Settings.getObject(node, "titleFont")?.let { GBSettingsFont(it) }
        overridableSelectedBackgroundColor = Settings.getColor(node, "selectedBackgroundColor", 0)
        overridableSelectedBackgroundImage = Settings.getObject(node, "selectedBackgroundImage")?.let { GBSettingsImage(it) }
        // The stored string is upper-cased to match the enum name, so "always" reads as ALWAYS.
        // valueOf throws IllegalArgumentException for a value that names no constant.
        showTitleType = ShowTitleType.valueOf(Settings.getString(node, "showTitle", ShowTitleType.ALWAYS.name).uppercase())
        Settings.getObject(node, "otherMenu")?.let {
            // Same upper-casing for the effect, whose default "none" becomes NONE.
            mOtherBackgroundEffect = BrowsingSettings.BrowsingBgEffectType.valueOf(Settings.getString(it, "backgroundEffect", "none").uppercase())
            mOtherCloseIconColor = Settings.getColor(it, "closeIconColor", 0)
            mOtherBackgroundColor = Settings.getColor(it, "backgroundColor", 0)
        }
        return this
    }

    fun getOtherBackgroundEffect() = mOtherBackgroundEffect

    fun getOtherCloseIconColor() = mOtherCloseIconColor

    fun getOtherBackgroundColor() = mOtherBackgroundColor
}

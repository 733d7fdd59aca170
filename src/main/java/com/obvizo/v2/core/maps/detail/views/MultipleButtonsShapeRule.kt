package com.obvizo.v2.core.maps.detail.views

import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.SettingsConstants

/**
 * The shape of the buttons shown side by side (icon over title): a round shape would make pills of them, so they get
 * rounded corners instead; other shapes stay as set
 */
class MultipleButtonsShapeRule : SettingsConstants.ButtonShapeRule {
    /**
     * For a round shape the settings' radius is dropped and 12 is always used.
     */
    override fun getButtonShape(settingsShape: GBSettingsShape): GBUIShape =
        if (settingsShape.type == GBUIShape.ShapeType.ROUND) GBUIShape(GBUIShape.ShapeType.CUSTOM, 12)
        else GBUISettingsHelper.buildGBUIShape(settingsShape)
}

/*
 * Builds one walkthrough step from an optional JSON node: its id, title, description and media,
 * plus styling that falls back to walkthrough-wide values from Settings. The styling fields start
 * at those defaults when the object is built, so a null node gives a step with empty texts and
 * default styling. Otherwise, each style present in the node replaces its default.
 */
package com.obvizo.v2.core.data.models.settings

import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class GBSettingsWalkthroughStep(node: JsonNode?) {

    private val JSON_ID = "id"
    private val JSON_TITLE = "title"
    private val JSON_DESCRIPTION = "description"
    private val JSON_MEDIA = "media"

    private var id: String = ""

    var title: String = ""
        private set

    var description: String  = ""
        private set

    var media = GBSettingsMedia()
        private set

    var background = Settings.getGbsettingsWalkthroughBackground()
        private set

    var contentAlign = Settings.getGbsettingsWalkthroughContentalign()
        private set

    var titleFont = Settings.getGbsettingsWalkthroughTitlefont()
        private set

    var stepTitleFont = Settings.getGbsettingsWalkthroughSteptitlefont()
        private set

    var stepDescriptionFont = Settings.getGbsettingsWalkthroughStepdescriptionfont()
        private set

    var skipButton = Settings.getGbsettingsWalkthroughSkipbutton()
        private set

    var nextButton = Settings.getGbsettingsWalkthroughNextbutton()
        private set

    var effectImage = Settings.getGbsettingsWalkthroughEffectimage()
        private set

    var pagerOnColor = Settings.getGbsettingsWalkthroughPagerOncolor()
        private set

    init {
        node?.let {

            id = Settings.getString(node, JSON_ID, "")
            title = Settings.getString(node, JSON_TITLE, "")
            description = Settings.getString(node, JSON_DESCRIPTION, "")
            media = GBSettingsMedia(Settings.getObject(node, JSON_MEDIA))

            // Overriding if this step have its own
            if (node.has("background")) {
                // Background is checked with has(), so a step that omits it keeps the default
                // assigned in its initializer.
                background = GBSettingsBackground(Settings.getObject(node, "background"))
            }

            // Passing null as the default lets a missing contentAlign fall through the elvis
            // operator to the walkthrough-wide alignment.
            contentAlign = Settings.getString(node, "contentAlign", null)?.let {
                SettingsConstants.WalkthroughContentAlign.getType(it)
            } ?: Settings.getGbsettingsWalkthroughContentalign()

            // Every style object below follows the same pattern: when getObject yields null for
            // the key, the elvis branch reloads the walkthrough default.
            titleFont = Settings.getObject(node, "titleFont")?.let {
                GBSettingsFont(it)
            } ?: Settings.getGbsettingsWalkthroughTitlefont()

            stepTitleFont = Settings.getObject(node, "stepTitleFont")?.let {
                GBSettingsFont(it)
            } ?: Settings.getGbsettingsWalkthroughSteptitlefont()

            stepDescriptionFont = Settings.getObject(node, "stepDescriptionFont")?.let {
                GBSettingsFont(it)
            } ?: Settings.getGbsettingsWalkthroughStepdescriptionfont()

            skipButton = Settings.getObject(node, "skipButton")?.let {
                GBSettingsButton(it)
            } ?: Settings.getGbsettingsWalkthroughSkipbutton()

            nextButton = Settings.getObject(node, "nextButton")?.let {
                GBSettingsButton(it)
            } ?: Settings.getGbsettingsWalkthroughNextbutton()

            effectImage = Settings.getObject(node, "effectImage")?.let {
                GBSettingsEffectImage(it)
            } ?: Settings.getGbsettingsWalkthroughEffectimage()

            // The color is nested one level down, as onColor inside the "pager" object. The
            // default is passed to getColor and is also used when there is no pager object at all.
            pagerOnColor = Settings.getObject(node, "pager")?.let {
                Settings.getColor(it, "onColor", Settings.getGbsettingsWalkthroughPagerOncolor())
            } ?: Settings.getGbsettingsWalkthroughPagerOncolor()
        }
    }
}

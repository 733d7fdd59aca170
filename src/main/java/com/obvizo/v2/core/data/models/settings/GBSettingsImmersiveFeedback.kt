/*
 * Reads immersive-feedback settings from an optional JSON node into three key strings and three
 * enabled flags, one pair each for haptic, sound and motion. All values are read once in the init
 * block and are read-only from outside. A null node leaves every key empty and every flag false.
 */
package com.obvizo.v2.core.data.models.settings

import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.v2.data.Settings

class GBSettingsImmersiveFeedback(node: JsonNode?) {

    private val HAPTIC_KEY = "hapticKey"
    private val HAPTIC_ENABLED = "hapticEnabled"
    private val SOUND = "sound"
    private val SOUND_ENABLED = "soundEnabled"
    private val MOTION = "motion"
    private val MOTION_ENABLED = "motionEnabled"

    var hapticKey: String = ""
        private set

    var soundKey: String = ""
        private set

    var motionKey: String = ""
        private set

    var hapticEnabled: Boolean = false
        private set

    var soundEnabled: Boolean = false
        private set

    var motionEnabled: Boolean = false
        private set

    init {

        node?.let {
            hapticKey = Settings.getString(it, HAPTIC_KEY, "")
            hapticEnabled = Settings.getBool(it, HAPTIC_ENABLED, false)
            // The sound and motion keys come from the fields "sound" and "motion", while the
            // haptic key comes from "hapticKey".
            soundKey = Settings.getString(it, SOUND, "")
            soundEnabled = Settings.getBool(it, SOUND_ENABLED, false)
            motionKey = Settings.getString(it, MOTION, "")
            motionEnabled = Settings.getBool(it, MOTION_ENABLED, false)
        }
    }
}

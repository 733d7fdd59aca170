package com.obvizo.v2.core.common.feedback.data

object FeedbackConstants {

    /**
     * The user actions that give a feedback, with the key of their settings (gbsettings.immersiveFeedback.<key>)
     */
    enum class FeedbackName(val key: String) {
        ACTIONTOOLBAR("actionToolbar"),
        CONTROLPLAYER("controlPlayer"),
        SELECTCHECKBOX("selectCheckbox"),
        SLIDEPAGER("slidePager")
    }
}

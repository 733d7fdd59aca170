/*
 * Reads an action's feedback settings anew on each performFeedback call and runs each enabled
 * effect on the given view independently, so any mix of the three can fire together; a null view
 * does nothing.
 */
package com.obvizo.v2.core.common.feedback

import android.view.HapticFeedbackConstants
import android.view.SoundEffectConstants
import android.view.View
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.data.models.settings.GBSettingsImmersiveFeedback
import com.obvizo.v2.data.Settings

/**
 * Answers the user's actions as the settings of each action ask (gbsettings.immersiveFeedback.<action key>): a
 * vibration, a click sound, a short bounce of the view
 */
object ImmersiveFeedbackManager {

    /**
     * Each half of the bounce lasts 80 ms: the view shrinks to 90% of its size, then its end
     * action grows it back to full size, 160 ms in all.
     */
    private const val MOTION_DURATION = 80L
    private const val MOTION_SCALE = 0.9f

    fun performFeedback(feedbackName: FeedbackConstants.FeedbackName, view: View?) {
        view ?: return
        val settings = getSettings(feedbackName)
        if (settings.hapticEnabled) {
            // Any key other than "light" or "heavy", including "medium", gets KEYBOARD_TAP.
            view.performHapticFeedback(getHapticConstant(settings.hapticKey))
        }
        if (settings.soundEnabled) {
            view.playSoundEffect(SoundEffectConstants.CLICK)
        }
        if (settings.motionEnabled) {
            view.animate().scaleX(MOTION_SCALE).scaleY(MOTION_SCALE).setDuration(MOTION_DURATION)
                .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(MOTION_DURATION) }
        }
    }

    private fun getSettings(feedbackName: FeedbackConstants.FeedbackName): GBSettingsImmersiveFeedback {
        val feedbacks = Settings.getObject(Settings.getObject(Settings.getObject(), "gbsettings"), "immersiveFeedback")
        return GBSettingsImmersiveFeedback(Settings.getObject(feedbacks, feedbackName.key))
    }

    /**
     * The vibration of a haptic key: "light", "medium" or "heavy"
     */
    private fun getHapticConstant(hapticKey: String): Int = when (hapticKey) {
        "light" -> HapticFeedbackConstants.CLOCK_TICK
        "heavy" -> HapticFeedbackConstants.LONG_PRESS
        else -> HapticFeedbackConstants.KEYBOARD_TAP
    }
}

/*
 * Keeps the Firebase Cloud Messaging token in a shared-preferences file under the keys deviceToken
 * and deviceUnregistered. Registering fetches the token asynchronously, stores it with the flag
 * cleared and may pass it to StatsManager. Unregistering deletes the token and sets the flag.
 * Updating writes a new token only while the flag is cleared.
 */
package com.obvizo.v2.core.data

import android.content.Context

import com.obvizo.v2.CommonConstants
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.stats.StatsManager
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseMessagingManager {
    private val TAG = FirebaseMessagingManager::class.java.simpleName

    fun registerDeviceToken(registerPushRegistrationOnGBApi: Boolean) {
        // This is assigned inside the completion listener, which runs later, so it is only
        // meaningful there.
        var tokenToRegister = ""

        if (StatsManager.getInstance().isFirebaseMessagingConfigured) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        GBLog.e(TAG, "Fetching FCM registration token failed", task.exception)
                        // On failure nothing is stored and StatsManager is not told, so earlier
                        // preferences stay as they were.
                        return@addOnCompleteListener
                    } else {
                        tokenToRegister = task.result!!
                        GBLog.d(TAG, "GCM Registration Token request: $tokenToRegister")
                    }

                    val prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    prefs.edit().putString("deviceToken", tokenToRegister).putBoolean("deviceUnregistered", false).apply()

                    if (registerPushRegistrationOnGBApi) {
                        StatsManager.getInstance().setDeviceToken(tokenToRegister)
                    }
                }
        } else {
            GBLog.e(TAG, "Can not proceed to FCM registration as Firebase Messaging is not configured.")
            // Without Firebase Messaging, StatsManager still receives an empty token when
            // registration is requested, and preferences are left unchanged.
            if (registerPushRegistrationOnGBApi) {
                StatsManager.getInstance().setDeviceToken("")
            }
        }
    }

    fun unregisterDeviceToken() {
        if (StatsManager.getInstance().isFirebaseMessagingConfigured) {
            // The task returned by deleteToken is not awaited, so preferences are cleared at once,
            // whether the deletion succeeds or Firebase is configured at all.
            FirebaseMessaging.getInstance().deleteToken()
        }

        val prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        prefs.edit().putString("deviceToken", "").putBoolean("deviceUnregistered", true).apply()
    }

    fun updateDeviceToken(newDeviceToken: String?) {
        val prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        // A missing flag counts as unregistered, so any update that comes before a stored
        // registration is dropped.
        val deviceUnregistered = prefs.getBoolean("deviceUnregistered", true)
        if (deviceUnregistered) return
        prefs.edit().putString("deviceToken", newDeviceToken).apply()
    }
}

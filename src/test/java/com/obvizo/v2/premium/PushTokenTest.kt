/*
 * Checks the device push token under Robolectric against the stub backend. Launching the app must
 * leave the messaging token both in the stats shared preferences and in the StatsManager
 * singleton. A refreshed token must reach the app's messaging service and replace the stored
 * value. The second test runs that service by hand, because Robolectric only records a service
 * start without running it.
 */
package com.obvizo.v2.premium

import android.app.Service
import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.Screens
import com.obvizo.v2.core.data.stats.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's push token: registered at start, replaced by the new one the messaging service receives. */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the token from the same preferences file and key the app writes; null when the key
     * holds nothing.
     */
    private fun storedToken() =
        app.getSharedPreferences(CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("deviceToken", null)

    @Test
    fun startRegistersTheDeviceToken() {
        val backend = Screens.startBackend()
        try {
            Screens.launchLauncherActivity()
            val token = FirebaseMessaging.getInstance().token.result
            assertEquals(token, storedToken())
            assertEquals(token, StatsManager.getInstance().deviceToken)
        } finally {
            // Stopping the backend in finally keeps a failed assertion from leaving it running for
            // later tests.
            backend.stop()
        }
    }

    @Test
    fun aNewTokenFromTheMessagingServiceReplacesTheStoredOne() {
        Screens.idle()
        val oldToken = storedToken()

        FirebaseMessaging.getInstance().refreshToken(app)
        // refreshToken only queues a service start; the recorded intent's component names the
        // service class, which is then created and given a start command so its token handling
        // actually runs.
        val intent = shadowOf(app).nextStartedService
        val serviceClass = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1)

        val newToken = FirebaseMessaging.getInstance().token.result
        assertNotEquals(oldToken, newToken)
        assertEquals(newToken, storedToken())
    }
}

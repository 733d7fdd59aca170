package com.obvizo.v2.core.data

import com.google.firebase.messaging.FirebaseMessagingService

/**
 * The app's Firebase Messaging service: keeps the device's new token
 */
class GBFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        FirebaseMessagingManager.updateDeviceToken(token)
    }
}

// Stand-in for Firebase Messaging (not served here): issues a device token (a random id) and keeps it until deleteToken.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private String mToken;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public synchronized Task<String> getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return new Task<>(mToken, null);
    }

    public synchronized Task<Void> deleteToken() {
        mToken = null;
        return new Task<>(null, null);
    }
}

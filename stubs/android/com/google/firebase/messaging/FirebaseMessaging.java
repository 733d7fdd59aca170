// Stand-in for Firebase Messaging (not served here): issues a device token (a random id) and keeps it until deleteToken; refreshToken issues a new one and hands it to the app's messaging service.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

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
            // The token lives only in memory here; Firebase keeps it across app restarts until it
            // is deleted.
            mToken = UUID.randomUUID().toString();
        }
        return new Task<>(mToken, null);
    }

    public synchronized Task<Void> deleteToken() {
        mToken = null;
        return new Task<>(null, null);
    }

    /** Issues a new token, as Firebase does when the old one expires, and starts the app's messaging service with it. */
    public synchronized void refreshToken(Context context) {
        mToken = UUID.randomUUID().toString();
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(query, 0)) {
            context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .setClassName(context, service.serviceInfo.name)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, mToken));
        }
    }
}

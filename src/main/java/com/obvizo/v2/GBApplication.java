/*
 * Keeps the running Application in a static field, so code without a Context can reach the app's
 * context and resources. It also tracks when the app returns to the foreground. onCreate stores
 * the instance, initializes Settings, counts started activities to publish a foreground pulse
 * through a shared LiveData, and registers the device token for messaging. The static getters read
 * sInstance, so they need onCreate to have run first.
 */
package com.obvizo.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.data.FirebaseMessagingManager;
import com.obvizo.v2.data.Settings;

public class GBApplication extends Application {

    private static GBApplication sInstance;
    /**
     * setValue must run on the main thread, and the lifecycle callbacks that call it run there.
     */
    private static final MutableLiveData<Boolean> sDidAppEnterForeground = new MutableLiveData<>();

    /**
     * Counts activities that are started and not yet stopped. It rises from 0 to 1 only when the
     * app comes back into view.
     */
    private int mStartedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Settings.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the count before it grows, so only the first started
                // activity (0 to 1) sends the pulse. When the user moves between two activities,
                // the new one starts before the old one stops, so the count stays above zero and
                // no pulse is sent.
                if (mStartedActivities++ == 0) {
                    // a pulse: observers that come later don't take it for a new return to the foreground
                    sDidAppEnterForeground.setValue(true);
                    sDidAppEnterForeground.setValue(false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        FirebaseMessagingManager.INSTANCE.registerDeviceToken(true);
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static Resources getAppResources() {
        return sInstance.getResources();
    }

    /** Emits true each time the app comes back to the foreground. */
    public static LiveData<Boolean> getDidAppEnterForeground() {
        return sDidAppEnterForeground;
    }

    /** This build is the published app, not the sandbox preview: no prefix on its stored files. */
    public static boolean isSandboxApp() {
        return false;
    }

    public static String getSandboxDirPrefix() {
        return isSandboxApp() ? "sandbox_" : "";
    }
}

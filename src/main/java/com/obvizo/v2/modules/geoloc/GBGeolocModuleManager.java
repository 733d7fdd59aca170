package com.obvizo.v2.modules.geoloc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.activityresult.ActivityResultManager;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The geolocation module: present when the app declares the location permissions; asks the user for them
 */
public class GBGeolocModuleManager {

    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static final GBGeolocModuleManager sInstance = new GBGeolocModuleManager();

    private final Bridge mBridge = new Bridge();

    public static GBGeolocModuleManager getInstance() {
        return sInstance;
    }

    /** Whether the app declares the location permissions in its manifest */
    public boolean isModuleActivated() {
        Context context = GBApplication.getAppContext();
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested != null && Arrays.asList(requested).contains(Manifest.permission.ACCESS_FINE_LOCATION);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Bridge getBridgeImplementation() {
        return mBridge;
    }

    /**
     * The location permissions of the app
     */
    public static class Bridge {

        /** Whether the app may locate the device while it is shown */
        public boolean isForegroundPermissionGranted() {
            Context context = GBApplication.getAppContext();
            for (String permission : LOCATION_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
            return false;
        }

        /** Asks the user for the location permissions; tells whether they were granted, and asks to allow them when refused */
        public void requestLocationPermission(Activity activity, Function1<Boolean, Unit> callback) {
            ActivityResultManager.INSTANCE.launchRequestMultiplePermission(LOCATION_PERMISSIONS, results -> {
                boolean granted = results.containsValue(true);
                if (!granted) {
                    showToastForLocationPermission();
                }
                callback.invoke(granted);
                return Unit.INSTANCE;
            });
        }

        /** Tells the user to allow the app to locate the device */
        public void showToastForLocationPermission() {
            Toast.makeText(GBApplication.getAppContext(), Languages.getActivateGeolocation(), Toast.LENGTH_SHORT).show();
        }
    }
}

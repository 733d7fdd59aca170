/*
 * Parses a map point on top of GBItem: location, contact details, pin icon settings and photos.
 * The distance from the device is recomputed on every call, from the most recent last-known
 * location among the enabled providers. That distance feeds the distance text, the [DISTANCE] tag
 * and the nearest-first comparator. Nothing is cached, so the results follow the device as it
 * moves.
 */
package com.obvizo.v2.core.data.models.content;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.GBApplication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * A map point ("type": "maps"): "address", "latitude", "longitude", "phoneNumber", "email", "website",
 * "pinIconUrl", "pinIconColoredUrl", "pinIconColor" ("#RRGGBB"), "useThumbAsPinIcon" and
 * "images": [{"id", "url", "largeUrl"}].
 */
public class GBMaps extends GBItem {

    private final String mAddress;
    private final float mLatitude;
    private final float mLongitude;
    private final String mPhoneNumber;
    private final String mEmail;
    private final String mWebsite;
    private final String mPinIconUrl;
    private final String mPinIconColoredUrl;
    private final int mPinIconColor;
    private final boolean mUseThumbAsPinIcon;
    private final ArrayList<GBItemPhoto> mImages = new ArrayList<>();

    public GBMaps(JsonNode json) {
        super(json);
        mAddress = text(json, "address");
        // A missing coordinate becomes 0; values are narrowed from double to float.
        mLatitude = (float) json.path("latitude").asDouble(0);
        mLongitude = (float) json.path("longitude").asDouble(0);
        mPhoneNumber = text(json, "phoneNumber");
        mEmail = text(json, "email");
        mWebsite = text(json, "website");
        mPinIconUrl = text(json, "pinIconUrl");
        mPinIconColoredUrl = text(json, "pinIconColoredUrl");
        String pinIconColor = text(json, "pinIconColor");
        // Empty text gives black. Any other text goes to Color.parseColor, which throws
        // IllegalArgumentException for text it cannot read, so a bad color stops the whole item
        // from being built.
        mPinIconColor = pinIconColor.isEmpty() ? Color.BLACK : Color.parseColor(pinIconColor);
        mUseThumbAsPinIcon = json.path("useThumbAsPinIcon").asBoolean(false);
        // When "images" is absent, path gives a missing node and iterating it yields nothing, so
        // the list stays empty.
        for (JsonNode image : json.path("images")) {
            mImages.add(new GBItemPhoto(text(image, "id"), text(image, "url"), text(image, "largeUrl")));
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhoneNumberUrl() {
        // Only spaces are removed: "+33 1 23 45" gives "tel:+3312345", and an empty number gives
        // "tel:".
        return "tel:" + mPhoneNumber.replace(" ", "");
    }

    public String getEmail() {
        return mEmail;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getPinIconUrl() {
        return mPinIconUrl;
    }

    public String getPinIconColoredUrl() {
        return mPinIconColoredUrl;
    }

    public int getPinIconColor() {
        return mPinIconColor;
    }

    public boolean getUseThumbAsPinIcon() {
        return mUseThumbAsPinIcon;
    }

    public ArrayList<GBItemPhoto> getImages() {
        return mImages;
    }

    /** Metres from the device's last known location, or -1 when the location is unknown. */
    private float getDistance() {
        Context context = GBApplication.getAppContext();
        // Either permission is enough; the location counts as unknown only when both are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // getProviders(true) lists only enabled providers. Among their cached fixes the newest by
        // timestamp wins, whatever its accuracy.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last == null) {
            return -1;
        }
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; a one-slot array receives
        // only that value.
        Location.distanceBetween(last.getLatitude(), last.getLongitude(), mLatitude, mLongitude, results);
        return results[0];
    }

    /** The distance from the device, e.g. "350 m" or "2.4 km"; "" when the location is unknown. */
    public String getDistanceString() {
        float distance = getDistance();
        if (distance < 0) {
            return "";
        }
        // Below 1000 the distance is rounded to whole metres, so 349.6 gives "350 m". From 1000 up
        // it is shown in kilometres with one decimal, so 2430 gives "2.4 km". The decimal
        // separator follows the device locale.
        return distance < 1000 ? String.format(Locale.getDefault(), "%d m", Math.round(distance))
                : String.format(Locale.getDefault(), "%.1f km", distance / 1000);
    }

    /** Also fills [ADDRESS] and [DISTANCE]. */
    @Override
    public String replaceTagsInString(String template) {
        // Each time a template is filled the distance is computed again.
        return super.replaceTagsInString(template)
                .replace("[ADDRESS]", mAddress)
                .replace("[DISTANCE]", getDistanceString());
    }

    /** Nearest first; points with no known distance last. */
    public static class DistanceComparator implements Comparator<GBMaps> {
        @Override
        public int compare(GBMaps first, GBMaps second) {
            // Each comparison looks up the device location again for both points, so sorting a
            // long list makes many lookups.
            return Float.compare(sortDistance(first), sortDistance(second));
        }

        private static float sortDistance(GBMaps maps) {
            float distance = maps.getDistance();
            // An unknown distance (-1) maps to Float.MAX_VALUE, so such points sort after all
            // known ones and tie with each other.
            return distance < 0 ? Float.MAX_VALUE : distance;
        }
    }
}

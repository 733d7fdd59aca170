// Stand-in for the Google Maps SDK (not served here): makes marker icons from a bitmap or a hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Unlike the SDK, which throws until maps are initialized, this stub makes icons at any time.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0f);
    }

    /** The default pin tinted with a hue in degrees (0-360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}

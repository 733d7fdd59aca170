// Stand-in for the Google Maps SDK (not served here): a marker icon, either a bitmap or the default pin in a hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The SDK's BitmapDescriptor is opaque, with neither getter; both exist only in this stub.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final float mHue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        mBitmap = bitmap;
        mHue = hue;
    }

    /** The icon's bitmap, or null for a default pin. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The hue of a default pin, in degrees (0-360). */
    public float getHue() {
        return mHue;
    }
}

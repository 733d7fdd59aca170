// Stand-in for the Google Maps SDK (not served here): a line drawn on a GoogleMap, keeping what it was given.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.mPoints;
    }

    public int getColor() {
        return mOptions.mColor;
    }

    public float getWidth() {
        return mOptions.mWidth;
    }
}

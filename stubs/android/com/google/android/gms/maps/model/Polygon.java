// Stand-in for the Google Maps SDK (not served here): a filled shape drawn on a GoogleMap, keeping what it was given.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final PolygonOptions mOptions;

    public Polygon(PolygonOptions options) {
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.mPoints;
    }

    public int getStrokeColor() {
        return mOptions.mStrokeColor;
    }

    public float getStrokeWidth() {
        return mOptions.mStrokeWidth;
    }

    public int getFillColor() {
        return mOptions.mFillColor;
    }
}

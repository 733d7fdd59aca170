// Stand-in for the Google Maps SDK (not served here): a map that keeps the markers and the camera it is given, for tests to read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraUpdate mCamera;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    /** The last camera move, or null before the first. */
    public CameraUpdate getCamera() {
        return mCamera;
    }
}

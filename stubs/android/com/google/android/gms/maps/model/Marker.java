// Stand-in for the Google Maps SDK (not served here): a marker on a GoogleMap, keeping what it was given.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Copies its options; remove() only drops it from the list it shares with its GoogleMap, and
 * showInfoWindow() only sets the flag isInfoWindowShown() reads.
 */
public final class Marker {

    private final List<Marker> mMapMarkers;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final float mAlpha;
    private BitmapDescriptor mIcon;
    private float mAnchorU;
    private float mAnchorV;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mAlpha = options.mAlpha;
        mIcon = options.mIcon;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    /** Takes the marker off its map. */
    public void remove() {
        mMapMarkers.remove(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setAnchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}

// Stand-in for the Google Maps SDK (not served here): a map that keeps the markers, lines, polygons, padding and camera it is given, for tests to read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final int[] mPadding = new int[4];
    private CameraUpdate mCamera;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        mPolygons.add(polygon);
        return polygon;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    /** The part of the map that other views cover: the camera centres on the rest. */
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public List<Polygon> getPolygons() {
        return mPolygons;
    }

    /** left, top, right, bottom */
    public int[] getPadding() {
        return mPadding;
    }

    /** The last camera move, or null before the first. */
    public CameraUpdate getCamera() {
        return mCamera;
    }
}

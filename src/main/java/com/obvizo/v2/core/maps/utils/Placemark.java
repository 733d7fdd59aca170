package com.obvizo.v2.core.maps.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape of a GeoJSON file: a point, a line or a polygon ring ("point", "line", "polygon"), its coordinates as
 * "lon,lat lon,lat ..." and its style, from the feature's simplestyle properties (colors "#RRGGBB", opacities 0-1,
 * widths in pixels, marker size "small", "medium" or "large", marker symbol: the URL of its icon)
 */
public class Placemark {

    private String mType = "";
    private String mCoordinates = "";
    private boolean mIsPoint;
    private boolean mIsFilled;
    private String mMarkercolor;
    private String mMarkersize;
    private String mMarkersymbol;
    private String mStroke;
    private String mStrokewidth;
    private String mStrokeopacity;
    private String mFill;
    private String mFillOpacity;

    /**
     * The coordinates as points of the map
     */
    public List<LatLng> getLatLngs() {
        List<LatLng> points = new ArrayList<>();
        for (String point : mCoordinates.trim().split(" +")) {
            String[] lonLat = point.split(",");
            if (lonLat.length >= 2) {
                points.add(new LatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
            }
        }
        return points;
    }

    public void setCoordinates(String coordinates) {
        mCoordinates = coordinates;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setIsPoint(boolean isPoint) {
        mIsPoint = isPoint;
    }

    public void setIsFilled(boolean isFilled) {
        mIsFilled = isFilled;
    }

    public String getMarkercolor() {
        return mMarkercolor;
    }

    public void setMarkercolor(String markercolor) {
        mMarkercolor = markercolor;
    }

    public String getMarkersize() {
        return mMarkersize;
    }

    public void setMarkersize(String markersize) {
        mMarkersize = markersize;
    }

    public String getMarkersymbol() {
        return mMarkersymbol;
    }

    public void setMarkersymbol(String markersymbol) {
        mMarkersymbol = markersymbol;
    }

    public String getStroke() {
        return mStroke;
    }

    public void setStroke(String stroke) {
        mStroke = stroke;
    }

    public String getStrokewidth() {
        return mStrokewidth;
    }

    public void setStrokewidth(String strokewidth) {
        mStrokewidth = strokewidth;
    }

    public String getStrokeopacity() {
        return mStrokeopacity;
    }

    public void setStrokeopacity(String strokeopacity) {
        mStrokeopacity = strokeopacity;
    }

    public String getFill() {
        return mFill;
    }

    public void setFill(String fill) {
        mFill = fill;
    }

    public String getFillOpacity() {
        return mFillOpacity;
    }

    public void setFillOpacity(String fillOpacity) {
        mFillOpacity = fillOpacity;
    }
}

package com.obvizo.v2.core.maps.utils;

import java.util.ArrayList;

/**
 * The placemarks read from a GeoJSON file, gathered one at a time: the current placemark is filled, then added
 */
public class NavigationDataSet {

    private final ArrayList<Placemark> mPlacemarks = new ArrayList<>();
    private Placemark mCurrentPlacemark;

    public ArrayList<Placemark> getPlacemarks() {
        return mPlacemarks;
    }

    public Placemark getCurrentPlacemark() {
        return mCurrentPlacemark;
    }

    public void setCurrentPlacemark(Placemark currentPlacemark) {
        mCurrentPlacemark = currentPlacemark;
    }

    public void addCurrentPlacemark() {
        mPlacemarks.add(mCurrentPlacemark);
    }
}

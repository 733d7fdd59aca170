// Stand-in for the Google Maps SDK (not served here): the callback MapView.getMapAsync calls with the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

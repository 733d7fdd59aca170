package com.obvizo.v2.core.maps.detail.fragments

import com.google.android.gms.maps.MapView

class SquareMapViewOnPreDraw(private val mapView: MapView) : Runnable {
    /**
     * Run after measurement, so a map 1080 px wide becomes 1080 px tall.
     */
    override fun run() {
        val layoutParams = mapView.layoutParams
        // We calculate the needed map height
        val height = mapView.measuredWidth
        // We apply it to the view
        layoutParams.height = height
        mapView.layoutParams = layoutParams
    }
}

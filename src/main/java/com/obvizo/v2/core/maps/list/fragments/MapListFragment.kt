/*
 * Wraps a MapView that the fragment creates itself and drives through its own lifecycle callbacks.
 * Once getMapAsync delivers the map, the stored paddings are applied, the current points are
 * pinned and, when the section has a GeoJSON URL, a loader task is started that calls drawOnMap
 * back. setPoints and the padding setters only store their values while the map is missing, and
 * the map applies them when it arrives. onDestroyView drops the map and marker references.
 */
package com.obvizo.v2.core.maps.list.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.utils.GMapsUtils
import com.obvizo.v2.core.maps.utils.NavigationDataSet
import com.obvizo.v2.data.Settings

/**
 * The map of a map section: a pin per point of the list shown, centred on the nearest one, and the section's GeoJSON
 * file drawn over it (points, lines and polygons, styled by their simplestyle properties)
 */
class MapListFragment : Fragment(), GMapsUtils.LoadGeojsonAsyncTask.OnReadyToDrawListener {

    private var mSectionId = ""
    private var mMapView: MapView? = null
    private var mMap: GoogleMap? = null
    private var mPoints: List<GBMaps> = emptyList()
    /**
     * Holds only the markers added by showPoints, so the next call can remove them. GeoJSON
     * markers are not kept here.
     */
    private val mMarkers = ArrayList<Marker>()
    private var mPaddingTop = 0
    private var mPaddingBottom = 0

    companion object {
        private const val ARG_SECTION_ID = "section_id"

        fun newInstance(sectionId: String) = MapListFragment().apply { arguments = Bundle().apply { putString(ARG_SECTION_ID, sectionId) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mSectionId = requireArguments().getString(ARG_SECTION_ID) ?: ""
        val mapView = MapView(requireContext())
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync { map ->
            mMap = map
            // Applies paddings that were set before the map was ready, since the setters only
            // reach the map once mMap is set.
            map.setPadding(0, mPaddingTop, 0, mPaddingBottom)
            showPoints()
            if (Utils.isStringValid(Settings.getGbsettingsSectionGeojsonurl(mSectionId))) {
                GMapsUtils.LoadGeojsonAsyncTask(mSectionId, this, activity).execute()
            }
        }
        mMapView = mapView
        return mapView
    }

    override fun onStart() {
        super.onStart()
        // A MapView needs each lifecycle event forwarded from its host, and these overrides mirror
        // the fragment's own.
        mMapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mMapView?.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The MapView belongs to the view, and each onCreateView builds a new one, so it is
        // destroyed here and its references cleared.
        mMapView?.onDestroy()
        mMapView = null
        mMap = null
        mMarkers.clear()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    /**
     * The top of the map that other views cover (px)
     */
    fun setMapPaddingTop(top: Int) {
        mPaddingTop = top
        mMap?.setPadding(0, mPaddingTop, 0, mPaddingBottom)
    }

    /**
     * The bottom of the map that other views cover (px)
     */
    fun setMapPaddingBottom(bottom: Int) {
        mPaddingBottom = bottom
        mMap?.setPadding(0, mPaddingTop, 0, mPaddingBottom)
    }

    /**
     * Pins these points (the items of a list that are map points) in place of the previous ones
     */
    fun setPoints(items: List<GBItem?>) {
        mPoints = items.filterIsInstance<GBMaps>()
        showPoints()
    }

    private fun showPoints() {
        // Returns at once before the map arrives. getMapAsync calls this again, so points set
        // early are not lost.
        val map = mMap ?: return
        mMarkers.forEach { it.remove() }
        mMarkers.clear()
        val pinColor = Settings.getGbsettingsSectionsDefaultpiniconcolor(mSectionId)
        for (point in mPoints) {
            // Each point gets its own generateMarkers call with a one-element list and scale 1f,
            // and every marker returned is kept for removal.
            GMapsUtils.generateMarkers(listOf(point.latLng()), pinColor, null, point.title, point.address, 1f).forEach { mMarkers.add(map.addMarker(it)) }
        }
        // Moves to the first point of the distance-sorted list at zoom 12. With no points, the
        // camera stays where it is.
        GMapsUtils.sortMapPointsByLocalDistance(mPoints).firstOrNull()?.let { map.moveCamera(CameraUpdateFactory.newLatLngZoom(it.latLng(), 12f)) }
    }

    private fun GBMaps.latLng() = LatLng(latitude.toDouble(), longitude.toDouble())

    /**
     * Draws the GeoJSON file's shapes, with the simplestyle defaults for the properties they do not give
     */
    override fun drawOnMap(result: ArrayList<NavigationDataSet>) {
        val map = mMap ?: return
        for (placemark in result.flatMap { it.placemarks }) {
            val points = placemark.latLngs
            val strokeColor = color(placemark.stroke, "#555555")
            // A width of "2.5" is read as 2.5f and then truncated to 2.
            val strokeWidth = number(placemark.strokewidth, 2f).toInt()
            val strokeOpacity = number(placemark.strokeopacity, 1f)
            // Example: a point with markersize "large" is drawn at scale 1.5, "small" at 0.75, and
            // anything else at 1. Types other than the three are skipped.
            when (placemark.type) {
                "point" -> GMapsUtils.generateMarkers(points, color(placemark.markercolor, "#7e7e7e"), placemark.markersymbol, "", "",
                    when (placemark.markersize) { "small" -> 0.75f; "large" -> 1.5f; else -> 1f }).forEach { map.addMarker(it) }
                "line" -> map.addPolyline(GMapsUtils.generatePolyline(points, strokeColor, strokeWidth, strokeOpacity))
                "polygon" -> map.addPolygon(GMapsUtils.generatePolygon(points, strokeColor, strokeOpacity, strokeWidth,
                    color(placemark.fill, "#555555"), number(placemark.fillOpacity, 0.6f)))
            }
        }
    }

    /**
     * A null, blank or unparseable value makes the !! or parseColor throw, and runCatching turns
     * that into the default. For example, " #ff0000 " parses after trimming.
     */
    private fun color(value: String?, default: String): Int = runCatching { Color.parseColor(value!!.trim()) }.getOrElse { Color.parseColor(default) }

    /**
     * Null or non-numeric text gives the default, so an opacity of "abc" becomes 1.
     */
    private fun number(value: String?, default: Float): Float = value?.toFloatOrNull() ?: default
}

/*
 * Checks map rules without the Places screen: GMapsUtils turns a GeoJSON collection into typed
 * placemarks, and NavigationAndDetailsFactory builds a detail intent from a mixed item list. That
 * intent is launched in MapsDetailGrenadineActivity to inspect its page and map marker. The split
 * list adapter's refresh flag is checked last. Items are built from inline JSON through one shared
 * Jackson mapper, and no test depends on another's state.
 */
package com.obvizo.v2.maps

import android.view.ViewGroup
import com.cocoahero.android.geojson.FeatureCollection
import com.cocoahero.android.geojson.GeoJSON
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.detail.activities.MapsDetailGrenadineActivity
import com.obvizo.v2.core.maps.detail.fragments.MapsDetailGrenadineFragment
import com.obvizo.v2.core.maps.list.adapters.MapsListSplitRecyclerAdapter
import com.obvizo.v2.core.maps.utils.GMapsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules under the map section: GeoJSON parsing, the points a detail pages through, its buttons and marker, list refreshes */
@RunWith(RobolectricTestRunner::class)
class MapsRulesTest {

    /**
     * readTree turns the inline JSON into the node that both GBMaps and GBArticle are built from.
     */
    private val json = ObjectMapper()

    @Test
    fun geojsonGivesPointsLinesAndPolygonRingsWithTheirStyle() {
        // The three features are a Point, a two-part MultiLineString and a Polygon with an outer
        // ring and an inner ring; the cast is needed because parse returns a general GeoJSON
        // object.
        val collection = GeoJSON.parse("""{"type": "FeatureCollection", "features": [
            {"type": "Feature", "geometry": {"type": "Point", "coordinates": [2.5, 48.5]}},
            {"type": "Feature", "geometry": {"type": "MultiLineString", "coordinates": [[[0, 1], [2, 3]], [[4, 5], [6, 7]]]},
             "properties": {"stroke": "#00ff00", "stroke-width": 4}},
            {"type": "Feature", "geometry": {"type": "Polygon", "coordinates": [[[0, 0], [0, 4], [4, 4], [0, 0]], [[1, 1], [2, 2], [1, 2], [1, 1]]]},
             "properties": {"fill": "#ffff00", "fill-opacity": 0.25}}]}""") as FeatureCollection
        val placemarks = GMapsUtils.getNavigationDataSetFromGeoJson(collection, true).placemarks
        // Each part of a MultiLineString and each ring of a Polygon becomes its own placemark, so
        // three features yield five placemarks.
        assertEquals(listOf("point", "line", "line", "polygon", "polygon"), placemarks.map { it.type })
        // GeoJSON positions are [longitude, latitude], so [2.5, 48.5] must come out as latitude
        // 48.5 and longitude 2.5.
        assertEquals(48.5 to 2.5, placemarks[0].latLngs.single().let { it.latitude to it.longitude })
        // A point with no properties gets no marker colour.
        assertNull(placemarks[0].markercolor)
        // Index 2 is the MultiLineString's second part: [[4, 5], [6, 7]] becomes (5, 4) and (7, 6)
        // once each pair is swapped.
        assertEquals(listOf(5.0 to 4.0, 7.0 to 6.0), placemarks[2].latLngs.map { it.latitude to it.longitude })
        // The feature's style reaches its line placemark as strings, so the number 4 comes out as
        // "4".
        assertEquals(listOf("#00ff00", "4"), listOf(placemarks[1].stroke, placemarks[1].strokewidth))
        // Both rings keep all four positions, including the closing repeat of the first one.
        assertEquals(listOf(4, 4), placemarks.drop(3).map { it.latLngs.size })
        // The outer ring carries the fill colour, and opacity 0.25 comes out as the string "0.25".
        assertEquals(listOf("#ffff00", "0.25"), listOf(placemarks[3].fill, placemarks[3].fillOpacity))
        // lines wholly in the far Pacific, on either side of the antimeridian
        val pacific = GeoJSON.parse("""{"type": "FeatureCollection", "features": [
            {"type": "Feature", "geometry": {"type": "LineString", "coordinates": [[-175, 10], [-170, 12]]}},
            {"type": "Feature", "geometry": {"type": "LineString", "coordinates": [[170, 10], [175, 12]]}}]}""") as FeatureCollection
        // Each line stays one "line" placemark, whichever side of the antimeridian it lies on.
        assertEquals(listOf("line", "line"), GMapsUtils.getNavigationDataSetFromGeoJson(pacific, true).placemarks.map { it.type })
    }

    /**
     * The id doubles as the title; the test below uses the coordinates (0, 0) for the point with
     * no place.
     */
    private fun point(id: String, lat: Double, lng: Double) = GBMaps(json.readTree("""{"type": "maps", "id": "$id", "title": "$id", "latitude": $lat, "longitude": $lng}"""))

    @Test
    fun detailPagesThroughTheMapPointsOnlyAndAPointWithoutPlaceHasNoRoute() {
        val article = GBArticle(json.readTree("""{"type": "article", "id": "a-1", "title": "Not a place"}"""))
        // In this input, index 2 is the "nowhere" point, counted with the article still in the
        // list.
        val intent = NavigationAndDetailsFactory.createMapDetailIntent("6", listOf(point("p-1", 1.0, 2.0), article, point("nowhere", 0.0, 0.0)), 2,
            RuntimeEnvironment.getApplication())
        // Only map items are paged, so the article is dropped from the ids.
        assertEquals(listOf("p-1", "nowhere"), intent.getStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS))
        // The selection is remapped to the filtered list: input position 2 becomes position 1 once
        // the article is gone.
        assertEquals(1, intent.getIntExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, -1))

        // setup() runs create, start and resume, and idling lets the pager attach its fragments.
        val controller = Robolectric.buildActivity(MapsDetailGrenadineActivity::class.java, intent).setup()
        Screens.idle()
        // The pager keeps several fragments, and the resumed one is the page on screen.
        val page = controller.get().supportFragmentManager.fragments.filterIsInstance<MapsDetailGrenadineFragment>().single { it.isResumed }.requireView()
        // The point at (0, 0) gets no buttons at all, so it gets no route button.
        assertEquals(0, page.findViewById<ViewGroup>(R.id.maps_buttons_container).let { it.findViewById<ViewGroup>(R.id.buttons_container).childCount })
        // the page's marker is not added again when the screen comes back
        controller.pause().resume()
        Screens.idle()
        var map: GoogleMap? = null
        // getMapAsync hands over the map in a callback, which only runs once the looper is idled.
        page.findViewById<MapView>(R.id.mapview).getMapAsync { map = it }
        Screens.idle()
        // A single marker titled "nowhere" shows that the resume did not add a duplicate.
        assertEquals(listOf("nowhere"), map!!.markers.map { it.title })
    }

    @Test
    fun refreshedSplitListReplacesItsRows() {
        val adapter = MapsListSplitRecyclerAdapter(RuntimeEnvironment.getApplication(), "6")
        val page = listOf(point("p-1", 1.0, 2.0), point("p-2", 3.0, 4.0))
        // Called twice with false, the second call replaces the rows instead of adding to them, so
        // the count stays 2.
        adapter.addListData(page, false)
        adapter.addListData(page, false)
        assertEquals(2, adapter.gbItemsCount)
        // With true, the same page is appended to the rows already there, giving 4.
        adapter.addListData(page, true)
        assertEquals(4, adapter.gbItemsCount)
    }
}

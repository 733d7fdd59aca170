/*
 * Runs the Places tab end to end under Robolectric, against a stub backend that is started before
 * each test and stopped after it. Each test first edits section 6's settings through places, then
 * open() puts that tab first, launches the launcher activity and waits until its list shows two
 * cells. Helpers walk the whole view tree to find views by type, fetch the GoogleMap synchronously
 * and measure window positions, so the layout can be checked against the floating tab bar. The
 * tests cover the split and visual list templates, the sheet over the map, the point detail with
 * its buttons, favourite and share, and the GeoJSON overlay.
 */
package com.obvizo.v2.maps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.common.views.bottomsheet.GBBottomSheet
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.maps.detail.activities.MapsDetailGrenadineActivity
import com.obvizo.v2.core.maps.detail.fragments.MapsDetailGrenadineFragment
import com.obvizo.v2.core.maps.list.views.MapsListSplitCell
import com.obvizo.v2.core.maps.list.views.MapsListVisualCell
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** The Places tab (section 6, fed from places.json): the map and its bottom-sheet list, the point detail, the GeoJSON overlay */
@RunWith(RobolectricTestRunner::class)
class MapsSectionTest {

    /**
     * Assigned in start and stopped in stop, so each test gets its own server.
     */
    private lateinit var backend: BackendServer
    /**
     * The getter looks the settings up on every use; tests edit them before calling open(), ahead
     * of the launch.
     */
    private val places get() = Screens.gbsettings().with("sections").with("6")

    @Before
    fun start() {
        backend = Screens.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * The walk is depth-first and puts each view before its children, so the list follows layout
     * order; this is why [0] picks the first row.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) root.children.flatMap { views(it) }.toList() else emptyList()

    /**
     * Starting at the decor view finds views in every fragment and sheet of the activity, and the
     * result keeps only the requested type.
     */
    private inline fun <reified T : View> views(activity: Activity): List<T> = views(activity.window.decorView).filterIsInstance<T>()

    private fun map(mapView: MapView): GoogleMap {
        var map: GoogleMap? = null
        // The callback runs through the main looper, so idling sets map before it is returned, and
        // the !! fails the test if it did not.
        mapView.getMapAsync { map = it }
        Screens.idle()
        return map!!
    }

    /** The Places tab opened from the launcher, once its list shows its two points */
    private inline fun <reified T : View> open(): Activity {
        Screens.showFirst("places")
        val root = Screens.launchLauncherActivity().get()
        Screens.waitFor { views<T>(root).size == 2 }
        return root
    }

    /**
     * Index 1 of the getLocationInWindow output is the view's top edge, measured in window pixels.
     */
    private fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    private fun barTop(root: Activity) = top(root.findViewById(R.id.root_menu_bottom_view))

    private fun sheetSettles(sheet: GBBottomSheet, state: Int) {
        // Setting the state only starts the move, so the helper waits until the behaviour reports
        // that state.
        sheet.bottomSheetBehavior.state = state
        Screens.waitFor { sheet.bottomSheetBehavior.state == state }
    }

    @Test
    fun splitListPinsItsPointsAndTheSheetMovesOverTheMap() {
        // Without geojsonUrl no overlay is fetched, so the map carries only the list's markers.
        places.remove("geojsonUrl")
        val app = RuntimeEnvironment.getApplication()
        // With the location permission granted, GPS enabled and a last known fix set, each row can
        // show its distance.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.8606; longitude = 2.35 })
        val root = open<MapsListSplitCell>()

        val map = map(views<MapView>(root).single())
        // The markers follow list order, each taking its title from the point's name and its
        // snippet from the point's address.
        assertEquals(listOf("City Museum", "Riverside Park"), map.markers.map { it.title })
        assertEquals(listOf("1 Museum Square", "Quai de la Seine"), map.markers.map { it.snippet })
        val row = views<MapsListSplitCell>(root)[0]
        val texts = Screens.visibleTexts(row).map { it.trim() }
        assertEquals(listOf("City Museum", "Museum", "1 Museum Square"), texts.take(3))
        // The fourth text is the distance from the last known fix; it is only pinned to three
        // digits starting with 9, that is 900 to 999 metres.
        assertTrue(texts[3].matches(Regex("9\\d\\d m")))

        val sheet = views<GBBottomSheet>(root).single()
        val mapContainer = root.findViewById<View>(R.id.maps_map_container)
        // The sheet opens half expanded.
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, sheet.bottomSheetBehavior.state)
        sheetSettles(sheet, BottomSheetBehavior.STATE_EXPANDED)
        // Once fully expanded, the sheet hides the map container, and collapsing it shows the
        // container again.
        assertEquals(View.GONE, mapContainer.visibility)
        sheetSettles(sheet, BottomSheetBehavior.STATE_COLLAPSED)
        assertEquals(View.VISIBLE, mapContainer.visibility)
        // collapsed, the sheet shows its 90dp band (the first place's title) above the floating tab bar
        assertEquals(90, barTop(root) - top(sheet))
        // The first row's title ends at or above the top of the tab bar, so the bar never covers
        // it.
        assertTrue(top(row.itemTitleView) + row.itemTitleView.height <= barTop(root))
        // the map's centre stays above the sheet, below the title bar
        assertEquals(listOf(0, root.resources.getDimensionPixelSize(R.dimen.navbar_template_small_height), 0, sheet.bottomSheetBehavior.peekHeight), map.padding.toList())
    }

    @Test
    fun visualTemplateShowsACardPerPoint() {
        // Switches the section to the visual card template, also without an overlay.
        places.put("template", "map_list_visual").remove("geojsonUrl")
        val root = open<MapsListVisualCell>()
        val card = views<MapsListVisualCell>(root)[0]
        assertEquals("City Museum", card.mTitleView.titleView.text.toString())
        assertEquals("1 Museum Square", card.mBottomInfoText.text.toString())
        // the end of the list scrolls above the floating tab bar
        assertTrue((card.parent as View).paddingBottom >= root.window.decorView.height - barTop(root))
        // This template still pins both points on its map.
        assertEquals(2, map(views<MapView>(root).single()).markers.size)
    }

    @Test
    fun tappedPointOpensItsDetailWhoseButtonsStartTheirIntents() {
        places.remove("geojsonUrl").let { places.put("disableCustomBrowser", true) }
        val root = open<MapsListSplitCell>()
        // The click only records the start of the detail, so the test builds that activity itself
        // from the recorded intent.
        views<MapsListSplitCell>(root)[0].performClick()
        val detail = Robolectric.buildActivity(MapsDetailGrenadineActivity::class.java, shadowOf(root).nextStartedActivity).setup().get()
        Screens.idle()

        var page = shownPage(detail)
        assertEquals("City Museum", page.findViewById<TextView>(R.id.map_title).text.toString())
        assertEquals("1 Museum Square", page.findViewById<TextView>(R.id.map_address).text.toString())
        assertEquals(listOf("City Museum"), map(page.findViewById(R.id.mapview)).markers.map { it.title })
        // The shadow keeps the last loadDataWithBaseURL call, so its data is the HTML the page
        // produced for the point's text.
        val html = shadowOf(page.findViewById<WebView>(R.id.map_content)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<div class=\"main\"><div class=\"content\"><p>Open every day.</p>"))
        // The template's placeholders must all have been replaced.
        assertFalse(html.contains("[CONTENT]") || html.contains("[LINKCOLOR]"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.findViewById<WebView>(R.id.map_content).settings.mixedContentMode)

        val buttons = buttons(page)
        // The first point shows four buttons.
        assertEquals(4, buttons.size)
        // Each click is followed at once by taking the next started intent, so the lists line up
        // with the button order.
        val started = buttons.map { it.performClick(); shadowOf(detail).nextStartedActivity }
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_SENDTO, Intent.ACTION_DIAL, Intent.ACTION_VIEW), started.map { it.action })
        // The route button puts the point's coordinates into the daddr parameter.
        assertEquals(listOf("https://maps.google.com/maps?daddr=48.8606,2.3376", "mailto:info@museum.example", "tel:+33123456789", "https://museum.example"),
            started.map { it.dataString })

        // Moving the pager to item 1 resumes the second point's fragment, which shownPage then
        // picks.
        detail.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        Screens.idle()
        page = shownPage(detail)
        assertEquals("Riverside Park", page.findViewById<TextView>(R.id.map_title).text.toString())
        // The second point shows a single button.
        assertEquals(1, buttons(page).size)

        // The favourite item acts on the point shown on screen, which is cached as "place-2".
        val bookmark = views<CommonToolbarItem>(detail).single { it.type == CommonToolbarItem.ItemType.FAVORITE }
        bookmark.performClick()
        assertTrue(DataManager.instance().isFavorite(DataManager.instance().getItemFromCacheForDetails("place-2")))
        views<CommonToolbarItem>(detail).single { it.type == CommonToolbarItem.ItemType.SHARE }.performClick()
        // Share goes through a chooser, so the shared text sits inside the chooser's EXTRA_INTENT.
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the title, a line break, then the page's URL on the backend.
        assertEquals("Riverside Park\n" + backend.baseUrl + "/places/park.html", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Like the pager in the other file, this one keeps its neighbouring pages, so only the resumed
     * fragment is the page on screen.
     */
    private fun shownPage(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MapsDetailGrenadineFragment>().single { it.isResumed }.requireView()

    /**
     * The whole button container is walked, so buttons nested inside inner groups are found too.
     */
    private fun buttons(page: View) = (page.findViewById<ViewGroup>(R.id.maps_buttons_container)).let { views(it) }.filterIsInstance<GBButtonIcon>()

    @Test
    fun geojsonOverlayIsDrawnWithTheColoursOfItsProperties() {
        // This test keeps geojsonUrl, so the overlay is fetched from the backend in addition to
        // the list.
        val root = open<MapsListSplitCell>()
        val map = map(views<MapView>(root).single())
        // The overlay arrives after the list's markers, so the test waits for its polygon.
        Screens.waitFor { map.polygons.isNotEmpty() }
        val line = map.polylines.single()
        assertEquals(listOf(48.85 to 2.33, 48.86 to 2.34), line.points.map { it.latitude to it.longitude })
        // The line is drawn green with alpha 127, at width 4.
        assertEquals(Color.argb(127, 0, 255, 0), line.color)
        assertEquals(4f, line.width)
        val polygon = map.polygons.single()
        assertEquals(4, polygon.points.size)
        // The polygon's outline is blue at width 2, and its fill is yellow with alpha 64.
        assertEquals(Color.BLUE, polygon.strokeColor)
        assertEquals(2f, polygon.strokeWidth)
        assertEquals(Color.argb(64, 255, 255, 0), polygon.fillColor)
        // the file's point, red, among the list's points
        assertEquals(0f, map.markers.single { it.title.isEmpty() }.icon.hue)
        // The total is the two list points plus the file's one point.
        assertEquals(3, map.markers.size)
    }
}

/*
 * Robolectric tests for the event section's list. Before each test the default time zone is set to
 * UTC and the stub backend is started; after it the backend is stopped and the zone restored. open
 * launches the tab from the launcher and polls, scrolling to the end, until the adapter and the
 * laid-out children both reach the expected count. The cells are read in screen order and checked
 * for title, time or all-day text, address, thumbnail, ticket button and bottom gutter.
 */
package com.obvizo.v2.events

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.events.list.views.EventListCondensedCell
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import java.util.TimeZone

/** The event section (5, "events"): events.json (3 events over two days) and its next page events/page2.json (1 event) */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp") // tall enough for the 4 cells at once
class EventListTest {

    private lateinit var backend: BackendServer
    /**
     * Captured when the test instance is built, before start() replaces it, so stop() restores the
     * zone for later tests.
     */
    private val timeZone = TimeZone.getDefault()

    @Before
    fun start() {
        // the feed's days and hours are UTC ones
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Starts only after the zone is set, so the feed's times are formatted in UTC.
        backend = Screens.startBackend()
    }

    @After
    fun stop() {
        backend.stop()
        TimeZone.setDefault(timeZone)
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) root.children.flatMap { views(it) }.toList() else emptyList()

    /**
     * Can return null before the list is inflated; open() calls it with a safe call for that
     * reason.
     */
    private fun list(activity: Activity) = activity.findViewById<GBRecyclerView>(R.id.list_recycler_view)

    /** The cells in the list's order */
    private fun cells(activity: Activity) = list(activity).children.map { it as EventListCondensedCell }.sortedBy { it.top }.toList()

    private fun title(cell: EventListCondensedCell) = cell.mTitleTextView.titleView.text.toString()

    /** Opens the event tab from the launcher and waits for the list to hold count events, the next page included */
    private fun open(count: Int): Activity {
        Screens.showFirst("events")
        val activity = Screens.launchLauncherActivity().get()
        Screens.waitFor {
            // Each poll scrolls to the last item so the end of the list stays in view and the next
            // page can be appended. The condition needs both the item count and the laid-out
            // children to match, so with count 4 all four cells are on screen, which the tall
            // Config allows.
            list(activity)?.run { scrollToPosition(adapter!!.itemCount - 1); adapter!!.itemCount == count && childCount == count } == true
        }
        return activity
    }

    @Test
    fun theSectionListsItsEventsWithHourOrAllDayAddressAndThumbnail() {
        val cells = cells(open(4))
        assertEquals(listOf("Morning run", "Jazz night", "Craft fair", "Book swap"), cells.map { title(it) })
        // Destructuring takes the first three cells in screen order.
        val (run, jazz, fair) = cells
        // The dots match any character between the time and AM, so the check does not depend on
        // which space the formatter uses.
        assertTrue(Regex("9:00.AM - 10:30.AM").matches(run.mDateTextView.text))
        assertEquals(View.GONE, run.mDateIconView.visibility)
        assertEquals("City park", run.mAddressTextView.text.toString())
        assertEquals("All day", fair.mDateTextView.text.toString())
        assertEquals(View.VISIBLE, fair.mDateIconView.visibility)
        assertNotNull(fair.mDateIconView.drawable)
        assertEquals("Market square", fair.mAddressTextView.text.toString())
        // The thumbnail loads asynchronously; the test polls until its bitmap, 8 px wide, is set.
        Screens.waitFor { (run.mThumbView.drawable as? BitmapDrawable)?.bitmap?.width == 8 }
        assertEquals(View.VISIBLE, run.mThumbShadow.visibility)
        assertEquals(View.GONE, jazz.mThumbShadow.visibility)
    }

    @Test
    fun buyTicketOpensTheShopUrlAndAnEventWithoutOneHasNoButton() {
        val (run, jazz) = cells(open(4))
        assertEquals(View.GONE, jazz.mActionButton.visibility)
        assertEquals(View.VISIBLE, run.mActionButton.visibility)
        assertEquals("Buy a ticket", run.mActionButton.text.toString())
        run.mActionButton.performClick()
        // The click opens a dialog, and the test takes the single WebView inside the latest
        // dialog.
        val browser = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<WebView>().single()
        assertEquals("https://shop.example.com/run", shadowOf(browser).lastLoadedUrl)
    }

    @Test
    fun onlyTheLastEventOfADayBeforeAnotherDayGetsTheGutterAcrossPages() {
        val activity = open(4)
        // 12 dp converted to pixels: at density 2 this is 24 px.
        val margin = Math.round(12 * activity.resources.displayMetrics.density) // the section's side margin, 12dp
        // The gutter is the larger of the dimension and twice the margin. With a 24 px margin it
        // is at least 48 px.
        val gutter = maxOf(activity.resources.getDimensionPixelSize(R.dimen.event_condensed_cell_gutter), 2 * margin)
        // Jazz night ends June 1; Craft fair (last of page 1) is followed by Book swap, the same day; Book swap ends the list
        assertEquals(listOf(0, gutter, 0, 0), cells(activity).map { it.paddingBottom })
    }

    @Test
    fun anEmptyFeedShowsNoCell() {
        Screens.gbsettings().with("sections").with("5").put("rewritedUrl", "events/empty")
        val activity = open(0)
        // Gives any late load ten 30 ms chances to add cells before the emptiness is checked.
        repeat(10) { Thread.sleep(30); Screens.idle() }
        assertEquals(0, list(activity).adapter!!.itemCount)
        assertTrue(cells(activity).isEmpty())
    }
}

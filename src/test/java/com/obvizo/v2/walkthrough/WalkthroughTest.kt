/*
 * Launches the launcher activity under Robolectric with walkthrough settings written beforehand,
 * then checks the walkthrough fragment found by its tag. The checks cover the order and text of
 * its steps, its buttons, the stats events it tracks and whether it comes back on a later launch.
 * The currentStep helper reads the page on screen from the pager's inner RecyclerView, so each
 * step check first waits until that page is bound. Each event check counts only events tracked
 * after a size snapshot taken before launch.
 */
package com.obvizo.v2.walkthrough

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.walkthrough.fragments.WalkthroughFragment
import com.obvizo.v2.core.walkthrough.views.WalkthroughBaseView
import com.obvizo.v2.core.walkthrough.views.WalkthroughStepImmersiveView
import com.obvizo.v2.core.walkthrough.views.WalkthroughStepPolaroidView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WalkthroughTest {

    /**
     * Settings node read at launch; tests write "enabled", "template", "skipButtonEnabled" and
     * "stepsOrder" into it before launching the activity.
     */
    private fun walkthrough() = Screens.gbsettings().with("walkthrough")

    /**
     * Null when no walkthrough fragment is attached under its tag, which is how the tests check
     * that it closed or was never shown.
     */
    private fun shownWalkthrough(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(WalkthroughFragment.TAG) as WalkthroughFragment?

    /** The step page the pager shows */
    private fun currentStep(fragment: WalkthroughFragment): WalkthroughBaseView {
        val pager = fragment.requireView().findViewById<ViewPager2>(R.id.walkthrough_pager)
        // ViewPager2 keeps its pages in a RecyclerView at child 0; the holder is null until the
        // current page is laid out, and then the !! throws, so callers wait first.
        val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
        return holder.itemView as WalkthroughBaseView
    }

    /**
     * Fails unless the current page shows both texts and a visible image with a drawable set.
     */
    private fun assertStep(fragment: WalkthroughFragment, title: String, description: String) {
        val step = currentStep(fragment)
        assertEquals(title, step.mStepTitle.text.toString())
        assertEquals(description, step.mStepDescription.text.toString())
        assertEquals(View.VISIBLE, step.mStepImage.visibility)
        assertNotNull(step.mStepImage.drawable)
    }

    /**
     * Skips the first from events, then keeps those starting with "walkthrough". With 5 events
     * logged before launch, drop(5) leaves only this launch's events.
     */
    private fun newEvents(from: Int) = StatsManager.getInstance().trackedEvents.drop(from).filter { it.startsWith("walkthrough") }

    @Test
    fun firstLaunchShowsTheStepsInOrderAndGetStartedClosesThem() {
        val backend = Screens.startBackend()
        try {
            walkthrough().put("enabled", true)
            // Snapshot of the event count before launch, so newEvents ignores anything tracked
            // earlier.
            val events = StatsManager.getInstance().trackedEvents.size
            val activity = Screens.launchLauncherActivity().get()
            val fragment = shownWalkthrough(activity)!!
            val view = fragment.requireView()
            val pager = view.findViewById<ViewPager2>(R.id.walkthrough_pager)
            val next = view.findViewById<GBButtonIcon>(R.id.walkthrough_next_button)

            assertTrue(Screens.visibleTexts(view).containsAll(listOf("Welcome", "Skip", "Next")))
            assertTrue(currentStep(fragment) is WalkthroughStepImmersiveView)
            assertStep(fragment, "Discover", "News, podcasts, events and places, all in one app.")

            next.performClick()
            // Waits for both the pager index and the bound view's position, because the pager
            // index changes before the new page is bound.
            Screens.waitFor { pager.currentItem == 1 && currentStep(fragment).mViewPosition == 1 }
            assertStep(fragment, "Find places", "See the places around you on the map.")

            // swipe to the last step
            pager.beginFakeDrag()
            // A negative drag moves forward; 60% of the width is past halfway, so the pager
            // settles on the next page.
            pager.fakeDragBy(-pager.width * 0.6f)
            pager.endFakeDrag()
            // Advances the main looper clock by one second so the settle animation after the drag
            // can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Screens.waitFor { pager.currentItem == 2 && currentStep(fragment).mViewPosition == 2 }
            assertStep(fragment, "Stay tuned", "Bookmark what you like and find it again anytime.")
            // On the last step the get-started button is fully shown and the next button's text
            // has faded out, yet tapping next still closes the walkthrough.
            assertEquals(1f, view.findViewById<View>(R.id.walkthrough_get_started_button).alpha)
            assertEquals(0f, next.textView.alpha)

            next.performClick()
            Screens.idle()
            assertNull(shownWalkthrough(activity))
            // DISPLAYED comes first, then one step event per page seen in order, then COMPLETED.
            assertEquals(listOf("walkthrough DISPLAYED", "walkthroughStep 0", "walkthroughStep 1", "walkthroughStep 2",
                "walkthrough COMPLETED"), newEvents(events))

            // shown once
            assertNull(shownWalkthrough(Screens.launchLauncherActivity().get()))
        } finally {
            backend.stop()
        }
    }

    @Test
    fun skipClosesAtOnceAndTheNextLaunchShowsNone() {
        val backend = Screens.startBackend()
        try {
            walkthrough().put("enabled", true)
            val events = StatsManager.getInstance().trackedEvents.size
            val activity = Screens.launchLauncherActivity().get()
            shownWalkthrough(activity)!!.requireView().findViewById<GBButtonIcon>(R.id.walkthrough_skip_button).performClick()
            Screens.idle()
            assertNull(shownWalkthrough(activity))
            // Skipping from the first page logs only step 0 before SKIPPED.
            assertEquals(listOf("walkthrough DISPLAYED", "walkthroughStep 0", "walkthrough SKIPPED"), newEvents(events))

            assertNull(shownWalkthrough(Screens.launchLauncherActivity().get()))
        } finally {
            backend.stop()
        }
    }

    @Test
    fun noneShowsWhenDisabledOrWithoutSteps() {
        // With nothing written to the settings, no walkthrough is shown.
        assertNull(shownWalkthrough(Screens.launchLauncherActivity().get()))

        // Enabled but with an empty steps order, nothing is shown either.
        walkthrough().put("enabled", true).putArray("stepsOrder")
        assertNull(shownWalkthrough(Screens.launchLauncherActivity().get()))
    }

    @Test
    fun polaroidTemplateWithOneStepClosesFromItsButton() {
        // A single step is both first and last, so the next button is labelled "Get started" from
        // the start and closes the walkthrough.
        walkthrough().put("enabled", true).put("template", "polaroid").put("skipButtonEnabled", false)
            .putArray("stepsOrder").add("stay_tuned")
        val activity = Screens.launchLauncherActivity().get()
        val fragment = shownWalkthrough(activity)!!
        val view = fragment.requireView()

        assertTrue(currentStep(fragment) is WalkthroughStepPolaroidView)
        assertStep(fragment, "Stay tuned", "Bookmark what you like and find it again anytime.")
        assertEquals(View.GONE, view.findViewById<View>(R.id.walkthrough_skip_button).visibility)
        val next = view.findViewById<GBButtonIcon>(R.id.walkthrough_next_button)
        assertEquals("Get started", next.text.toString())

        next.performClick()
        Screens.idle()
        assertNull(shownWalkthrough(activity))
    }
}

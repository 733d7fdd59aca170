/*
 * Checks the floating tab bar root screen launched from the launcher against the stub backend. The
 * helpers read the bottom bar's item views in order, the tag of the fragment in the root container
 * and the fullscreen menu that the fourth tab opens. The menu test opens the menu, closes it in
 * each supported way and checks that the tab selected before it is selected again with its section
 * still open. The last test feeds keyboard insets and a navigateToRoot intent.
 */
package com.obvizo.v2.roots

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.roots.floatingtabbar.FloatingTabBarRootBrowsingActivity
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBottomMenuItemView
import com.obvizo.v2.core.roots.floatingtabbar.othermenu.views.FloatingTabBarFullscreenElementView
import com.obvizo.v2.core.roots.floatingtabbar.othermenu.views.FloatingTabBarFullscreenRootMenuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RootScreenTest {

    private lateinit var backend: BackendServer
    private lateinit var controller: ActivityController<*>
    /**
     * Cast on every read; throws if the launched activity is not the floating tab bar one.
     */
    private val activity get() = controller.get() as FloatingTabBarRootBrowsingActivity

    @Before
    fun launch() {
        backend = Screens.startBackend()
        controller = Screens.launchLauncherActivity()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Every child of the bar container is cast to a bar item; any other child type makes the cast
     * throw.
     */
    private fun tabs() = activity.findViewById<ViewGroup>(R.id.layout_menu_elements_container).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) as FloatingTabBarBottomMenuItemView }
    }

    /**
     * Tag of the fragment now in the root container, compared against section ids such as "1";
     * null when the container is empty.
     */
    private fun openedSection() = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.root_fragment_container)?.tag

    private fun menu() = activity.findViewById<ViewGroup>(R.id.rootContainer).let { root ->
        (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<FloatingTabBarFullscreenRootMenuView>().single()
    }

    private fun menuItems(): List<FloatingTabBarFullscreenElementView> {
        val list = menu().findViewById<RecyclerView>(R.id.root_menu_recyclerview)
        // A RecyclerView creates its item views only when laid out, so the list is measured and
        // laid out at a fixed 360 by 2000 before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 360, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) as FloatingTabBarFullscreenElementView }
    }

    private fun openMenu() {
        // The fourth tab is More; clicking it opens the menu, and clicking it again closes it.
        tabs()[3].performClick()
        Screens.idle()
        assertTrue(activity.isMenuOpened)
        assertEquals(View.VISIBLE, menu().visibility)
    }

    /** The menu fades out */
    private fun assertHidden() {
        // Advances the main looper one second so the fade-out can finish before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.isMenuOpened)
        assertEquals(View.GONE, menu().visibility)
    }

    @Test
    fun launchShowsTheFirstThreeElementsAndMoreWithTheFirstSelectedAndOpened() {
        // Only the first three sections are tabs, followed by More.
        assertEquals(listOf("Home", "News", "Features", "More"), tabs().map { it.viewTextTitle.text.toString() })
        assertEquals(listOf(true, false, false, false), tabs().map { it.isSelected })
        assertEquals("1", openedSection())
    }

    @Test
    fun tappingATabSelectsItAndOpensItsSection() {
        tabs()[1].performClick()
        Screens.idle()
        assertEquals(listOf(false, true, false, false), tabs().map { it.isSelected })
        assertEquals("2", openedSection())
    }

    @Test
    fun moreShowsTheOtherSectionsAndEachWayOfClosingReselectsTheLastTab() {
        tabs()[1].performClick()
        Screens.idle()
        openMenu()
        // The menu lists the remaining entries in order; index 5 is the website link and index 1
        // opens section "5".
        assertEquals(listOf("Podcasts", "Events", "Places", "Plugin", "Contact", "Website"), menuItems().map { it.viewTextTitle.text.toString() })
        // While the menu is open, More is the selected tab.
        assertTrue(tabs()[3].isSelected)

        menu().findViewById<View>(R.id.close_button).performClick()
        assertHidden()
        // After the close button, the tab selected before More is selected again.
        assertTrue(tabs()[1].isSelected)

        openMenu()
        tabs()[3].performClick()
        assertHidden()
        assertTrue(tabs()[1].isSelected)

        openMenu()
        // Back closes the menu instead of leaving the activity.
        activity.onBackPressed()
        assertHidden()
        assertTrue(tabs()[1].isSelected)
        assertEquals("2", openedSection())

        // a link: the browser opens, the menu closes and the last tab is selected again
        openMenu()
        menuItems()[5].performClick()
        val browser = shadowOf(activity).nextStartedActivity
        // Compared as a pair, so both the action and the URL are checked in one assertion.
        assertEquals(Intent.ACTION_VIEW to "https://www.obvizo.com", browser.action to browser.dataString)
        assertHidden()
        assertTrue(tabs()[1].isSelected)
        assertEquals("2", openedSection())

        openMenu()
        menuItems()[1].performClick()
        assertHidden()
        // A section entry replaces the open section, unlike the ways of closing above.
        assertEquals("5", openedSection())
    }

    @Test
    fun theKeyboardHidesTheBarAndNavigateToRootHidesTheMenu() {
        val bar = activity.findViewById<View>(R.id.root_menu_bottom_view)
        val keyboard = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
            .setVisible(WindowInsetsCompat.Type.ime(), true).build()
        // A visible IME inset 300 pixels high stands for the keyboard; dispatched through the
        // decor view, it hides the bottom bar.
        ViewCompat.dispatchApplyWindowInsets(activity.window.decorView, keyboard)
        assertEquals(View.GONE, bar.visibility)
        // Empty insets mean no keyboard, and the bar shows again.
        ViewCompat.dispatchApplyWindowInsets(activity.window.decorView, WindowInsetsCompat.Builder().build())
        assertEquals(View.VISIBLE, bar.visibility)

        openMenu()
        // newIntent hands the intent to the running activity; the menu is already closed and gone
        // by the next assertion, with no idling in between.
        controller.newIntent(Intent(activity, FloatingTabBarRootBrowsingActivity::class.java).putExtra("navigateToRoot", true))
        assertFalse(activity.isMenuOpened)
        assertEquals(View.GONE, menu().visibility)
    }
}

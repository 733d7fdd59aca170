/*
 * Exercises the podcast tab: the feed list, the shared sound player driven from list cells and
 * from the detail pager, the cell toolbar's bookmark and comments, cell recycling, and a detail
 * page whose sound is not cached. Before each test the stub backend starts and ShadowMediaPlayer
 * is given each episode's duration, and playback time advances as waitMs moves the main looper's
 * clock. Player state is read from GBSoundPlayerManager's LiveData, which both the cells and the
 * detail player follow. After each test every bound service connection is unbound and the backend
 * stopped, so no player service carries over to the next test.
 */
package com.obvizo.v2.sounds

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.viewpager.widget.ViewPager
import com.fasterxml.jackson.databind.ObjectMapper
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.music.GBSoundPlayerManager
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.roots.floatingtabbar.FloatingTabBarRootBrowsingActivity
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailActivity
import com.obvizo.v2.core.sounds.detail.fragments.SoundPodcastDetailToolbarSlideGrenadineFragment
import com.obvizo.v2.core.sounds.detail.players.SoundPodcastPlayer
import com.obvizo.v2.core.sounds.list.views.SoundListGrenadineCell
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendServer
import java.time.Duration

/** The podcast section (section 4, "podcasts" feed): its list, the player, the sound detail */
@RunWith(RobolectricTestRunner::class)
class PodcastTest {

    private lateinit var backend: BackendServer

    @Before
    fun start() {
        // The backend starts first, because the episode URLs registered below are built from its
        // baseUrl; episodes 1, 2 and 3 last 3, 4 and 5 seconds.
        backend = Screens.startBackend()
        // the device's audio: each episode lasts as long as its feed says (length in seconds)
        listOf(1 to 3, 2 to 4, 3 to 5).forEach { (n, seconds) ->
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${backend.baseUrl}/podcasts/episode-$n.mp3"), ShadowMediaPlayer.MediaInfo(seconds * 1000, 0))
        }
    }

    /** The app ends: what it bound lets go, so the player service ends too */
    @After
    fun stop() {
        val app = RuntimeEnvironment.getApplication()
        // Unbinds each connection while iterating over a copied list.
        shadowOf(app).boundServiceConnections.toList().forEach { app.unbindService(it) }
        // Idling lets the unbinding run its effects before the backend goes away.
        Screens.idle()
        backend.stop()
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) root.children.flatMap { views(it) }.toList() else emptyList()

    /**
     * Reified, so the caller names the view type: every view of that type in the window, in tree
     * order.
     */
    private inline fun <reified T : View> views(activity: Activity): List<T> = views(activity.window.decorView).filterIsInstance<T>()

    private fun cells(activity: Activity) = views<SoundListGrenadineCell>(activity)

    private fun list(activity: Activity) = activity.findViewById<GBRecyclerView>(R.id.list_recycler_view)

    /** The podcasts tab, opened from the launcher, once its list holds count sounds */
    private fun open(count: Int): Activity {
        Screens.showFirst("podcasts")
        val activity = Screens.launchLauncherActivity().get()
        // Waits until the adapter reports exactly count items; with count 0 this can already hold
        // before the feed arrives.
        Screens.waitFor { list(activity)?.adapter?.itemCount == count }
        return activity
    }

    /**
     * Moves the main looper's clock forward by ms; the tests use it as elapsed playback time.
     */
    private fun waitMs(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Throws if the player state has never been set.
     */
    private fun status() = GBSoundPlayerManager.playerStateLiveData.value!!

    @Test
    fun podcastTabListsTheFeedsSoundsAndAnEmptyFeedNone() {
        val activity = open(3)
        val cells = cells(activity)
        assertEquals(listOf("Morning news digest", "Talking gardens", "City jazz hour"), cells.map { it.mTitleView.titleView.text.toString() })
        assertEquals("Ann Lee", cells[0].mInfosBottomView.text.toString())
        assertTrue(cells[0].mInfosBottom2View.text.contains("2024"))
        // Before any playback each cell shows its sound's full length: 3, 4 and 5 seconds.
        assertEquals(listOf("00:00:03", "00:00:04", "00:00:05"), cells.map { it.mTimerView.text.toString() })
        // The thumbnail loads later, so the test waits until it is a bitmap of the expected width.
        Screens.waitFor { (cells[0].mThumbView.drawable as? BitmapDrawable)?.bitmap?.width == 8 }
        assertEquals(View.GONE, cells[2].mThumbShadowContainer.visibility)

        // Points section "4" at the empty feed before opening the tab a second time.
        Screens.gbsettings().with("sections").with("4").put("rewritedUrl", "podcasts/empty")
        val empty = open(0)
        // An empty adapter already has 0 items, so open(0) may return before the feed is loaded;
        // ten rounds of 30 ms and idling give the load time before the count is checked.
        repeat(10) { Thread.sleep(30); Screens.idle() }
        assertEquals(0, list(empty).adapter!!.itemCount)
    }

    @Test
    fun playOnACellPlaysItsSoundPausesAndGoesOnWithTheNext() {
        val cells = cells(open(3))
        cells[0].mSoundControlView.performClick()
        Screens.idle()
        assertEquals(PlayerStatus.PLAYING, status().status)
        assertTrue(cells[0].mSoundControlView.isSelected)
        waitMs(1000)
        // The timer counts down: a 3 second episode after 1 second of play shows 00:00:02.
        assertEquals("00:00:02", cells[0].mTimerView.text.toString())

        // another sound: it plays instead
        cells[1].mSoundControlView.performClick()
        Screens.idle()
        assertFalse(cells[0].mSoundControlView.isSelected)
        // Once another sound takes over, the first cell goes back to its full length.
        assertEquals("00:00:03", cells[0].mTimerView.text.toString())
        assertTrue(cells[1].mSoundControlView.isSelected)
        waitMs(2000)
        // The 4 second episode after 2 seconds of play shows 00:00:02.
        assertEquals("00:00:02", cells[1].mTimerView.text.toString())

        // pause, then play again from there
        cells[1].mSoundControlView.performClick()
        assertEquals(PlayerStatus.PAUSED, status().status)
        assertFalse(cells[1].mSoundControlView.isSelected)
        waitMs(3000)
        // While paused, 3 seconds pass and the timer does not move.
        assertEquals("00:00:02", cells[1].mTimerView.text.toString())
        cells[1].mSoundControlView.performClick()
        Screens.idle()
        assertTrue(cells[1].mSoundControlView.isSelected)

        // its end: the next sound of the list plays
        waitMs(2500)
        assertEquals("sound-3", status().playingSoundId)
        assertEquals(PlayerStatus.PLAYING, status().status)
        assertTrue(cells[2].mSoundControlView.isSelected)
        assertEquals("00:00:04", cells[1].mTimerView.text.toString())
    }

    @Test
    fun tappingACellOpensItsDetailWhosePlayerControlsTheSameSound() {
        val root = open(3)
        val cell = cells(root)[0]
        // The sound is started from the list first, so the detail opens on a sound already
        // playing.
        cell.mSoundControlView.performClick()
        Screens.idle()
        cell.mCellContent.performClick()
        val intent = shadowOf(root).nextStartedActivity
        assertEquals(SoundPodcastDetailActivity::class.java.name, intent.component!!.className)
        // Robolectric only records the started activity, so the detail is built from that intent
        // and taken through setup.
        val controller = Robolectric.buildActivity(SoundPodcastDetailActivity::class.java, intent).setup()
        val detail = controller.get()
        Screens.idle()

        var page = shownPage(detail)
        assertEquals("Morning news digest", page.findViewById<TextView>(R.id.titleView).text.toString())
        assertTrue(page.findViewById<TextView>(R.id.subtitleView).text.startsWith("Ann Lee"))
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("The <b>headlines</b> of the day."))
        val player = page.findViewById<SoundPodcastPlayer>(R.id.soundPlayerView)
        assertTrue(player.playButton.isSelected)
        waitMs(1000)
        // After one second of play the seek bar's progress is 1000, the elapsed milliseconds.
        assertEquals(1000, player.seekBar.progress)

        // its pause button pauses the sound the list plays
        player.playButton.performClick()
        assertEquals(PlayerStatus.PAUSED, status().status)
        assertFalse(player.playButton.isSelected)
        // The list cell follows the same player state, so it is deselected too.
        assertFalse(cell.mSoundControlView.isSelected)

        detail.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        Screens.idle()
        page = shownPage(detail)
        assertEquals("Talking gardens", page.findViewById<TextView>(R.id.titleView).text.toString())
        assertFalse(page.findViewById<SoundPodcastPlayer>(R.id.soundPlayerView).playButton.isSelected)

        // the first sound plays on and ends while the screen is away, the next one plays: the first page's seek bar does not move it
        player.playButton.performClick()
        // The screen is stopped while 2.5 seconds pass, so sound-1 ends and sound-2 starts before
        // it comes back.
        controller.pause().stop()
        waitMs(2500)
        controller.start().resume()
        assertEquals("sound-2", status().playingSoundId)
        // Sound-2's position before the drag on the first page's seek bar.
        val position = GBSoundPlayerManager.currentSoundPositionMillis.value
        // A down at the left edge, a move to the middle and an up there form a whole drag on the
        // seek bar.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to player.seekBar.width / 2f, MotionEvent.ACTION_UP to player.seekBar.width / 2f)
            .forEach { (action, x) -> player.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1f, 0)) }
        // The position is unchanged: the first page's seek bar does not seek the sound that now
        // plays.
        assertEquals(position, GBSoundPlayerManager.currentSoundPositionMillis.value)
    }

    private fun shownPage(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<SoundPodcastDetailToolbarSlideGrenadineFragment>().single { it.isResumed }.requireView()

    @Test
    fun bookmarkAndCommentsOnASoundsToolbar() {
        val root = open(3)
        val toolbar = cells(root)[0].mToolbarView
        val bookmark = toolbar.findViewById<View>(R.id.sound_toolbar_bookmark_item)
        bookmark.performClick()
        // The favourite state is checked both in DataManager and in the button's selected state.
        assertTrue(DataManager.instance().isFavorite(soundOf(root, 0)))
        assertTrue(bookmark.isSelected)
        bookmark.performClick()
        assertFalse(DataManager.instance().isFavorite(soundOf(root, 0)))
        assertFalse(bookmark.isSelected)

        val comment = toolbar.findViewById<View>(R.id.sound_toolbar_comment_item)
        assertEquals(View.VISIBLE, comment.visibility)
        // Only the first sound shows the comment item; the second sound's is gone.
        assertEquals(View.GONE, cells(root)[1].mToolbarView.findViewById<View>(R.id.sound_toolbar_comment_item).visibility)
        comment.performClick()
        val intent = shadowOf(root).nextStartedActivity
        assertEquals(CommentListActivity::class.java.name, intent.component!!.className)
    }

    private fun soundOf(activity: Activity, index: Int) =
        (list(activity).adapter as GBBaseRecyclerAdapter<*>).getGBRecycleViewIndicator(index).objectData as GBSound

    /** How many observers a LiveData of the player has (the cells add theirs on each bind) */
    private fun observers(liveData: LiveData<*>): Int =
        LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(liveData).let { it.javaClass.getMethod("size").invoke(it) as Int }

    @Test
    fun aRecycledCellFollowsItsNewSoundOnly() {
        val activity = open(3)
        val recycler = list(activity)
        cells(activity)[0].mSoundControlView.performClick()
        Screens.idle()
        // Counted after the first bind and play, so the rebinds below must leave these counts
        // unchanged.
        val stateObservers = observers(GBSoundPlayerManager.playerStateLiveData)
        val positionObservers = observers(GBSoundPlayerManager.currentSoundPositionMillis)
        // the cell of sound-1 is bound to sound-2, as when a scroll recycles it, several times
        val holder = recycler.findViewHolderForAdapterPosition(0)!!
        // The same holder is bound to position 1 three times.
        repeat(3) { recycler.adapter!!.bindViewHolder(holder, 1) }
        val cell = holder.itemView as SoundListGrenadineCell
        waitMs(1000)
        assertFalse(cell.mSoundControlView.isSelected)
        // After another second the rebound cell is not selected and shows sound-2's full 00:00:04,
        // although sound-1 plays.
        assertEquals("00:00:04", cell.mTimerView.text.toString())
        // Equal counts mean the three rebinds left no extra observers.
        assertEquals(stateObservers, observers(GBSoundPlayerManager.playerStateLiveData))
        assertEquals(positionObservers, observers(GBSoundPlayerManager.currentSoundPositionMillis))
    }

    @Test
    fun aSoundMissingFromTheCacheSendsTheUserBackToTheRoot() {
        // A sound with only a type, an id and a title, built straight from JSON.
        val gone = GBSound(ObjectMapper().readTree("""{"type": "sound", "id": "sound-gone", "title": "Gone"}"""))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The page is hosted alone in a bare FragmentActivity, without the detail activity.
        val page = SoundPodcastDetailToolbarSlideGrenadineFragment.newInstance("4", gone, 16, 0, 0)
        // commitNow runs the fragment's creation at once, so the redirect has been started before
        // the next line reads it.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(FloatingTabBarRootBrowsingActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("navigateToRoot", false))
        // The page never gets a view.
        assertNull(page.view)
    }
}

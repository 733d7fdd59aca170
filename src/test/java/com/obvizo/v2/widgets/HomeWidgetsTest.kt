/*
 * Runs the home tab under Robolectric against a backend started before each test and stopped after
 * it. The screen size is fixed by qualifiers. Each test can limit or tune the widgets through
 * settings, opens home and waits until the widget list holds an expected number of rows. Rows are
 * read by scrolling to a position and taking its view holder, and carousels by reading their
 * WBannerCell's inner RecyclerView. The checks cover what each row shows, which activity a tap
 * starts, bookmark sync between widgets, podcast playback, observer counts after a rebind, and
 * item limits and hidden widgets.
 */
package com.obvizo.v2.widgets

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.arch.core.internal.SafeIterableMap
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.Screens
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.music.GBSoundPlayerManager
import com.obvizo.v2.core.common.music.MusicService
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.common.views.categories.filters.CategoryFiltersListFragment
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.maps.detail.activities.MapsDetailGrenadineActivity
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailActivity
import com.obvizo.v2.core.videos.detail.activities.VideoDetailActivity
import com.obvizo.v2.core.widgets.about.views.WAboutTextCell
import com.obvizo.v2.core.widgets.adapters.GBWidgetsAdapter
import com.obvizo.v2.core.widgets.common.banner.views.WBannerCell
import com.obvizo.v2.core.widgets.common.header.views.WGrenadineHeaderCell
import com.obvizo.v2.core.widgets.content.articles.views.WArticleImmersiveCardBannerCell
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell
import com.obvizo.v2.core.widgets.content.maps.views.WMapImmersiveCardBannerCell
import com.obvizo.v2.core.widgets.content.maps.views.WMapVisualCell
import com.obvizo.v2.core.widgets.content.podcast.views.WPodcastListGrenadinePlayCell
import com.obvizo.v2.core.widgets.content.videos.views.WVideoVisualCardsCell
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendServer
import java.time.Duration

/** The home tab (section 1): its widgets, fed by the news, videos, places and podcasts sections */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeWidgetsTest {

    /**
     * Started fresh for each test in start and stopped in stop.
     */
    private lateinit var backend: BackendServer
    private lateinit var home: Activity

    @Before
    fun start() {
        backend = Screens.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Settings node for one widget under "widgets", changed before openHome so the launch reads
     * it.
     */
    private fun widget(id: String) = Screens.gbsettings().with("widgets").with(id)

    /**
     * Pre-order walk: the root first, then every descendant depth-first.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) root.children.flatMap { views(it) }.toList() else emptyList()

    /** The home list (the carousels' lists come after it, inside it) */
    private val list get() = views(home.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is GBWidgetsAdapter }

    /** The home tab, with these widgets only (all when none is given), once its list holds rows rows */
    private fun openHome(rows: Int, vararg widgetIds: String) {
        // When ids are given, writes them as section "1"'s widget order, so only those widgets
        // show, in that order.
        if (widgetIds.isNotEmpty()) Screens.gbsettings().with("sections").with("1").putArray("widgetsOrder").apply { widgetIds.forEach { add(it) } }
        Screens.showFirst("home")
        home = Screens.launchLauncherActivity().get()
        // Waits until the adapter holds the expected row count. For example, the four widgets in
        // the bookmark test give 9 rows: a header and a carousel for each news widget, a header
        // and two cells for the places list, and a header and a carousel for the places banner.
        Screens.waitFor { list.adapter!!.itemCount == rows }
    }

    /** The cell of a row of the list, scrolled to */
    private fun row(position: Int): View {
        // Scrolls and idles so the row is laid out; otherwise findViewHolderForAdapterPosition
        // returns null and the !! throws.
        list.scrollToPosition(position)
        Screens.idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The cells of a carousel row */
    private fun carousel(position: Int): List<View> = (row(position) as WBannerCell).recyclerView.children.toList()

    /** What a row shows: a header's title, a carousel's kind of cell and number of cells, or its kind of cell */
    private fun describe(cell: View) = when (cell) {
        is WGrenadineHeaderCell -> "header " + cell.title.text
        is WBannerCell -> "carousel " + cell.recyclerView.getChildAt(0).javaClass.simpleName + " x" + cell.recyclerView.adapter!!.itemCount
        else -> cell.javaClass.simpleName
    }

    /**
     * nextStartedActivity takes the next started intent from the queue, so each tap's intent is
     * read once and in order. The assert checks its target class.
     */
    private fun startedDetail(cls: Class<*>): Intent = shadowOf(home).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    @Test
    fun homeShowsEachWidgetWithItsHeaderAndAsManyItemsAsItSays() {
        // 17 rows when every widget is shown; a carousel entry names the class of its first
        // laid-out child and its adapter's item count.
        openHome(17)
        assertEquals(listOf(
            "header Latest news", "carousel WArticleVisualCardsCell x2", "header Top stories", "carousel WArticleImmersiveCardBannerCell x3",
            "header Videos", "carousel WVideoVisualCardsCell x2", "header Watch now", "carousel WVideoImmersiveCardBannerCell x3",
            "header Places to visit", "WMapVisualCell", "WMapVisualCell", "header Around you", "carousel WMapImmersiveCardBannerCell x1",
            "header Podcasts", "WPodcastListGrenadinePlayCell", "WPodcastListGrenadinePlayCell", "WAboutTextCell"),
            (0 until 17).map { describe(row(it)) })

        val header = row(0) as WGrenadineHeaderCell
        assertEquals(View.VISIBLE, header.moreButton.visibility)
        assertEquals("See all", header.moreButton.text.toString())
        // the videos section has no screen: its widgets have no "See all"
        assertEquals(listOf(View.GONE, View.GONE), listOf(4, 6).map { (row(it) as WGrenadineHeaderCell).moreButton.visibility })
        // The first carousel shows the two newest articles in feed order.
        assertEquals(listOf("City council backs new tram line", "Elections set for June"),
            carousel(1).map { (it as WArticleVisualCardsCell).mTitleView.titleView.text.toString() })
        assertEquals("Top stories", (row(2) as WGrenadineHeaderCell).title.text.toString())
        assertEquals("City council backs new tram line", (carousel(3)[0] as WArticleImmersiveCardBannerCell).mTitleView.titleView.text.toString())
        val video = carousel(5)[0] as WVideoVisualCardsCell
        assertEquals("Harbour at dawn", video.mTitleView.titleView.text.toString())
        assertEquals("3:05", video.mDuration.text.toString())
        val place = row(9) as WMapVisualCell
        assertEquals("City Museum", place.mTitleView.titleView.text.toString())
        assertEquals("1 Museum Square", place.mBottomInfoText.text.toString())
        val sound = row(14) as WPodcastListGrenadinePlayCell
        assertEquals("Morning news digest", sound.mCellTitle.titleView.text.toString())
        assertEquals("00:00:03", sound.mCellSoundTimer.text.toString())
        val about = row(16) as WAboutTextCell
        assertEquals("About Obvizo", about.mTitleTextView.text.toString())
        assertTrue(about.mDescriptionTextView.text.startsWith("News, podcasts and places"))
    }

    @Test
    fun tapsOpenTheItemsDetailTheSourceSectionAndTheAboutLink() {
        openHome(17)
        // Tapping the second card opens the article detail with both carousel ids, with 1 as the
        // selected index.
        carousel(1)[1].performClick()
        val article = startedDetail(ArticleDetailActivity::class.java)
        assertEquals(listOf("news-1", "news-2"), article.getStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS))
        assertEquals(1, article.getIntExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, -1))

        // Row 7 is the "Watch now" banner; its intent carries section id "11".
        carousel(7)[0].performClick()
        val videoIntent = startedDetail(VideoDetailActivity::class.java)
        assertEquals("11", videoIntent.getStringExtra(DetailSwipeActivity.EXTRA_SECTION_ID))
        // Builds the detail activity from that intent to check that it plays the backend's video
        // URL.
        val videoDetail = Robolectric.buildActivity(VideoDetailActivity::class.java, videoIntent).setup().get()
        Screens.idle()
        assertTrue(Screens.visibleTexts(videoDetail.window.decorView).contains("Harbour at dawn"))
        val player = views(videoDetail.window.decorView).filterIsInstance<VideoView>().first()
        assertEquals(Uri.parse("${backend.baseUrl}/videos/harbour.mp4").toString(), shadowOf(player).videoURIString)
        assertTrue(player.isPlaying)

        // Row 10 is the second place in the list, so its selected index is 1.
        row(10).performClick()
        assertEquals(1, startedDetail(MapsDetailGrenadineActivity::class.java).getIntExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, -1))
        // Row 12 is the "Around you" banner carousel.
        carousel(12)[0].performClick()
        startedDetail(MapsDetailGrenadineActivity::class.java)
        // Row 15 is the second podcast cell; index 1 of its id list is "sound-2".
        row(15).performClick()
        assertEquals("sound-2", startedDetail(SoundPodcastDetailActivity::class.java).getStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS)!![1])

        (row(16) as WAboutTextCell).mButton.performClick()
        // The about cell's button starts an ACTION_VIEW intent for the link.
        val link = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://www.obvizo.com", link.dataString)

        (row(0) as WGrenadineHeaderCell).moreButton.performClick()
        // "See all" on the news header adds a CategoryFiltersListFragment as the last fragment.
        Screens.idle()
        assertTrue((home as FragmentActivity).supportFragmentManager.fragments.last() is CategoryFiltersListFragment)
    }

    @Test
    fun bookmarkingAnItemInOneWidgetUpdatesItsIconInTheOthers() {
        openHome(9, "home_news_cards", "home_news_banner", "home_places_list", "home_places_banner")
        // Finds the one favourite toolbar item inside a cell; single fails if there is none or
        // more than one.
        val bookmark = { cell: View -> views(cell).filterIsInstance<CommonToolbarItem>().single { it.type == CommonToolbarItem.ItemType.FAVORITE } }
        // Index 3 is the news banner, whose first card shows the same article as the first news
        // card.
        assertFalse(bookmark(carousel(3)[0]).isSelected)

        // Bookmarking in one widget selects the same article's icon in the other. The banner's
        // second card, a different item, stays unselected.
        bookmark(carousel(1)[0]).performClick()
        Screens.idle()
        assertTrue(bookmark(carousel(1)[0]).isSelected)
        assertTrue(bookmark(carousel(3)[0]).isSelected)
        assertFalse(bookmark(carousel(3)[1]).isSelected)

        // Removing the bookmark from the banner clears it in the cards carousel too.
        bookmark(carousel(3)[0]).performClick()
        Screens.idle()
        assertFalse(bookmark(carousel(1)[0]).isSelected)

        (row(5) as WMapVisualCell).mSlideShowCell.mTopRightActionContent.performClick()
        Screens.idle()
        // Bookmarking the first place in the list tints the action icon of the places banner's
        // first card with this SRC_IN filter.
        assertEquals(PorterDuffColorFilter(Color.parseColor("#FFFFC107"), PorterDuff.Mode.SRC_IN),
            (carousel(8)[0] as WMapImmersiveCardBannerCell).mImageActionIcon.colorFilter)
    }

    @Test
    fun playOnAPodcastWidgetItemPlaysItWithItsTimer() {
        // Registers each episode URL with its length, 3000, 4000 and 5000 ms, and no preparation
        // delay, so the shadow player can prepare them.
        listOf(1 to 3, 2 to 4, 3 to 5).forEach { (n, seconds) ->
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${backend.baseUrl}/podcasts/episode-$n.mp3"), ShadowMediaPlayer.MediaInfo(seconds * 1000, 0))
        }
        // The music service is created before home opens so that playback requests have a service
        // to run in.
        val service = Robolectric.buildService(MusicService::class.java).create()
        // 3 rows: the podcasts header and two podcast cells.
        openHome(3, "home_podcasts")
        val first = row(1) as WPodcastListGrenadinePlayCell
        val second = row(2) as WPodcastListGrenadinePlayCell
        second.mCellPlayerIcon.performClick()
        Screens.idle()
        // Only the tapped cell's sound plays; the first cell's play icon stays unselected.
        assertEquals("sound-2", GBSoundPlayerManager.playerStateLiveData.value!!.playingSoundId)
        assertEquals(PlayerStatus.PLAYING, GBSoundPlayerManager.playerStateLiveData.value!!.status)
        assertTrue(second.mCellPlayerIcon.isSelected)
        assertFalse(first.mCellPlayerIcon.isSelected)
        // Advances the main looper clock by 1000 ms of playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Episode 2 is 4000 ms long. After 1000 ms the playing cell reads 00:00:03, the same text
        // the idle first cell shows.
        assertEquals("00:00:03", second.mCellSoundTimer.text.toString())
        assertEquals("00:00:03", first.mCellSoundTimer.text.toString())
        // Destroyed by hand because buildService does not tie it to the test's lifecycle.
        service.destroy()
    }

    @Test
    fun aCellBoundAgainKeepsOneObserverOfTheBookmarksAndThePlayer() {
        openHome(17)
        // Reads LiveData's private mObservers map by reflection and returns the observer counts of
        // the bookmark, player-state and play-position LiveData.
        val observers = { listOf(FavoritesManager.favoriteUpdateLiveData, GBSoundPlayerManager.playerStateLiveData, GBSoundPlayerManager.currentSoundPositionMillis)
            .map { (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(it) as SafeIterableMap<*, *>).size() } }
        // Rebinds the cell's holder at its own position and fails, naming the cell class, if any
        // of the three counts changed.
        val bindAgain = { cell: View ->
            val parent = cell.parent as RecyclerView
            val before = observers()
            (parent.adapter as GBBaseRecyclerAdapter<*>).onBindViewHolder(parent.getChildViewHolder(cell) as GBRecyclerViewHolder<*>, parent.getChildAdapterPosition(cell))
            assertEquals(cell.javaClass.simpleName, before, observers())
        }
        // The first card of each carousel: news cards and news banner, videos and "Watch now", and
        // "Around you".
        listOf(1, 3, 5, 7, 12).forEach { bindAgain(carousel(it)[0]) }
        // The first place cell and the first podcast cell, which sit directly in the home list.
        listOf(9, 14).forEach { bindAgain(row(it)) }
    }

    @Test
    fun aWidgetShowsAtMostItsFeedsItemsAndNothingWhenItsFeedFails() {
        // The news cards feed has 3 items, so asking for 10 still shows 3 cards.
        widget("home_news_cards").put("nbItems", 10)
        // One item, with the header turned off, gives a carousel with a single card and no header
        // row.
        widget("home_news_banner").put("nbItems", 1).with("header").put("enabled", false)
        // Pointed at section "8", the places list adds no row at all, so the list holds 3 rows.
        widget("home_places_list").put("sectionId", "8")
        openHome(3, "home_news_cards", "home_news_banner", "home_places_list")
        assertEquals(listOf("header Latest news", "carousel WArticleVisualCardsCell x3", "carousel WArticleImmersiveCardBannerCell x1"),
            (0 until 3).map { describe(row(it)) })
    }
}

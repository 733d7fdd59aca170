package com.obvizo.v2.articles

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity
import com.obvizo.v2.core.articles.list.views.ArticleListClassicEnrichedGrenadineCell
import com.obvizo.v2.core.articles.list.views.ArticleListCondensedCell
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.views.categories.filters.CategoryFiltersCell
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.content.GBItem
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
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import java.time.Duration

/** The article sections: News (condensed, with category filters) and Features (classic enriched, two pages) */
@RunWith(RobolectricTestRunner::class)
class ArticleListTest {

    /**
     * Started anew in start for each test; Screens.startBackend also points the settings' baseUrl
     * at it, which is why the share text below holds its URL.
     */
    private lateinit var backend: BackendServer
    /**
     * Reassigned by every open, so it holds the most recently launched screen; the filter test
     * recreates it.
     */
    private lateinit var controller: ActivityController<out Activity>

    @Before
    fun start() {
        backend = Screens.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Depth first, the root before its children, and unlike Screens.visibleTexts it keeps views
     * that are not visible.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) root.children.flatMap { views(it) }.toList() else emptyList()

    private inline fun <reified T : View> views(activity: Activity): List<T> = views(activity.window.decorView).filterIsInstance<T>()

    private fun list(activity: Activity) = activity.findViewById<GBRecyclerView>(R.id.list_recycler_view)

    /**
     * The adapter is asserted non-null here, so call this only after open has waited for the list.
     */
    private fun count(activity: Activity) = list(activity).adapter!!.itemCount

    /** The items the list shows, in order */
    private fun items(activity: Activity) =
        (list(activity).adapter as GBBaseRecyclerAdapter<*>).gbListRecycleViewIndicatores.map { it.objectData as GBItem }

    /** Opens the tab from the launcher and waits for the section's list to hold at least count items */
    private fun open(elementId: String, count: Int): Activity {
        // The launch opens the section of the first element, so each open in a test starts a new
        // activity with that section; activities from earlier opens stay in the test's variables.
        Screens.showFirst(elementId)
        controller = Screens.launchLauncherActivity()
        val activity = controller.get()
        // A missing list or adapter counts as -1 so the wait keeps looping; with count 0 it passes
        // as soon as an adapter exists, even an empty one.
        Screens.waitFor { (activity.findViewById<GBRecyclerView>(R.id.list_recycler_view)?.adapter?.itemCount ?: -1) >= count }
        return activity
    }

    private fun condensedCells(activity: Activity) = views<ArticleListCondensedCell>(activity)

    private fun classicCells(activity: Activity) = views<ArticleListClassicEnrichedGrenadineCell>(activity)

    private fun scrollToEnd(activity: Activity) {
        // Brings the last position into the layout, which is where the list asks for its next
        // page; the idle runs that layout and the posts it makes.
        list(activity).scrollToPosition(count(activity) - 1)
        Screens.idle()
    }

    /**
     * A thumbnail counts as loaded only when its drawable is a BitmapDrawable whose bitmap is 8
     * pixels wide; any other drawable, or none, gives false.
     */
    private fun loaded(image: ImageView) = (image.drawable as? BitmapDrawable)?.bitmap?.width == 8

    /**
     * Advances the looper clock by ms and runs the tasks posted with a delay in that span, which
     * Screens.idle alone does not reach.
     */
    private fun waitMs(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun eachTemplateShowsItsArticlesAndLoadsTheNextPageAtTheEnd() {
        val news = open("news", 3)
        val cells = condensedCells(news)
        assertEquals(listOf("City council backs new tram line", "Elections set for June", "New phone chips are faster"),
            cells.map { it.mTitleView.titleView.text.toString() })
        assertEquals("Ann Lee · 3 comments", cells[0].mAuthorAndInfoBottom2View.text.toString())
        assertTrue(cells[0].mInfoTopView.text.contains("2024"))
        // Image loads finish later on the looper, so both thumbnail states are awaited rather than
        // asserted at once.
        Screens.waitFor { loaded(cells[0].mCellThumbRight) && cells[2].mCellThumbBackgroundRight.visibility == View.GONE }

        // Three articles on the first page; reaching the end loads the second page, for five in
        // all.
        val features = open("features", 3)
        scrollToEnd(features)
        Screens.waitFor { count(features) == 5 }
        // Scrolling again lays out the new last cells, since only laid-out positions have cell
        // views to search.
        scrollToEnd(features)
        val last = classicCells(features).single { it.mTitleView.titleView.text.toString() == "Gardens on the rooftops" }
        assertEquals("Tom Ray", last.mAuthorNameAndInfosBottom2View.text.toString())
        assertEquals(View.GONE, last.mLeftThumbShadowContainer.visibility)
        assertTrue(loaded(classicCells(features).first { it.mTitleView.titleView.text.toString() == "Inside the clock tower" }.mLeftThumbView))
    }

    @Test
    fun tappingACellOpensThatArticlesDetail() {
        val news = open("news", 3)
        condensedCells(news)[1].performClick()
        val intent = shadowOf(news).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, intent.component!!.className)
        // The selected index is the tapped position (the second cell, 1), and the ids list every
        // item of the list in order.
        assertEquals(1, intent.getIntExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, -1))
        assertEquals(listOf("news-1", "news-2", "news-3"), intent.getStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS))
    }

    @Test
    fun bookmarkTogglesTheFavoriteAndHoldsAfterARelaunch() {
        val news = open("news", 3)
        var cell = condensedCells(news)[0]
        // The toolbar button shows the cell's toolbar, which is read right after this click.
        cell.mToolbarButton.performClick()
        val toolbar = cell.mToolbarView!!
        assertTrue(toolbar.isShowing)
        toolbar.mBookmarkItemView.performClick()
        assertTrue(toolbar.mBookmarkItemView.isSelected)
        assertTrue(DataManager.instance().isFavorite(items(news)[0]))

        // A new launch reads the favorite back from DataManager, so the bookmark is already
        // selected before any tap; the tap below clears it.
        cell = condensedCells(open("news", 3))[0]
        assertTrue(cell.mToolbarView!!.mBookmarkItemView.isSelected)
        cell.mToolbarView!!.mBookmarkItemView.performClick()
        assertFalse(cell.mToolbarView!!.mBookmarkItemView.isSelected)
        assertFalse(DataManager.instance().isFavorite(items(news)[0]))

        // the classic template's inline toolbar
        val features = open("features", 3)
        // The classic cell shows its toolbar items inline, so the bookmark is found among its
        // views by item type; single fails on none or on two.
        val bookmark = views(classicCells(features)[0]).filterIsInstance<CommonToolbarItem>().single { it.type == CommonToolbarItem.ItemType.FAVORITE }
        bookmark.performClick()
        assertTrue(bookmark.isSelected)
        assertTrue(DataManager.instance().isFavorite(items(features)[0]))
    }

    @Test
    fun shareAndCommentsStartTheirScreens() {
        val news = open("news", 3)
        val toolbar = condensedCells(news)[0].run { mToolbarButton.performClick(); mToolbarView!! }

        toolbar.mShareItemView.performClick()
        val chooser = shadowOf(news).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text is the title, a newline, then the article's page URL on the backend.
        assertEquals("City council backs new tram line\n${backend.baseUrl}/news/tram.html", share.getStringExtra(Intent.EXTRA_TEXT))

        assertEquals(View.VISIBLE, toolbar.mCommentItemView.visibility)
        // The label is the language's comment word followed by the comment count of the first
        // article.
        assertEquals(Languages.getCondensedToolbarComment() + " (3)", toolbar.mCommentItemView.mItemTitle.text.toString())
        toolbar.mCommentItemView.performClick()
        assertEquals(CommentListActivity::class.java.name, shadowOf(news).nextStartedActivity.component!!.className)
        // Changed after the launch: the next tap opens the Disqus screen instead of the comment
        // list, so the choice is made at tap time.
        Screens.gbsettings().with("sections").with("2").with("disqus").put("enabled", true).put("shortname", "obvizo")
        toolbar.mCommentItemView.performClick()
        val disqus = shadowOf(news).nextStartedActivity
        assertEquals(DisqusCommentsActivity::class.java.name, disqus.component!!.className)
        assertEquals("City council backs new tram line", disqus.getStringExtra("title"))
        // an article without comments has no comment action
        val noComments = condensedCells(news)[1].run { mToolbarButton.performClick(); mToolbarView!! }
        assertEquals(View.GONE, noComments.mCommentItemView.visibility)

        val features = open("features", 3)
        val comment = views(classicCells(features)[0]).filterIsInstance<CommonToolbarItem>().single { it.type == CommonToolbarItem.ItemType.COMMENT }
        assertEquals(View.VISIBLE, comment.visibility)
        comment.performClick()
        assertEquals(CommentListActivity::class.java.name, shadowOf(features).nextStartedActivity.component!!.className)
    }

    /** The placeholder art draws, a bookmark looks other once saved, and a button with an icon alone says what it does */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun iconButtonsShowTheirIconAndWordAndTheSavedBookmarkDiffers() {
        val features = open("features", 3)
        val bookmark = views(classicCells(features)[0]).filterIsInstance<CommonToolbarItem>().single { it.type == CommonToolbarItem.ItemType.FAVORITE }
        fun icon() = (views(bookmark).filterIsInstance<ImageView>().single().drawable.current as BitmapDrawable).bitmap
        val unsaved = icon()
        // At least one fully opaque pixel shows the icon drew something; the nested any stops at
        // the first one found.
        assertTrue((0 until unsaved.width).any { x -> (0 until unsaved.height).any { y -> Color.alpha(unsaved.getPixel(x, y)) == 255 } })
        assertTrue(Screens.visibleTexts(bookmark).contains("Bookmark"))
        bookmark.performClick()
        // sameAs compares pixels, so the saved icon must differ in its drawing, not only in its
        // selected state.
        assertFalse(unsaved.sameAs(icon()))

        val cell = condensedCells(open("news", 3))[0]
        val more = cell.findViewById<TextView>(R.id.cell_toolbar_button_word)
        // Comparing a pair checks the visibility and the word in one assertion.
        assertEquals(View.VISIBLE to "More", more.visibility to more.text.toString())
        more.performClick()
        assertTrue(cell.mToolbarView!!.isShowing)
    }

    @Test
    fun choosingAFilterShowsItsSubsectionAndItsClearReturnsToAll() {
        val news = open("news", 3)
        // Kept to the chips inside the filters container, since the selected filter view is also a
        // CategoryFiltersCell.
        val chips = views<CategoryFiltersCell>(news).filter { it.parent == news.findViewById(R.id.category_filters_container) }
        assertEquals(listOf("World", "Technology"), chips.map { it.mCategoryTitleView.text.toString() })

        chips[0].performClick()
        // Lets the work the click posts with a delay run before waiting for the filtered list.
        waitMs(250)
        Screens.waitFor { news.findViewById<GBRecyclerView>(R.id.list_recycler_view)?.adapter?.itemCount == 2 }
        assertEquals(listOf("Elections set for June", "Summit ends with a deal"), condensedCells(news).map { it.mTitleView.titleView.text.toString() })
        assertEquals(View.VISIBLE, news.findViewById<View>(R.id.selected_category_container).visibility)
        assertEquals("World", news.findViewById<CategoryFiltersCell>(R.id.selected_filter_cell).mCategoryTitleView.text.toString())

        news.findViewById<View>(R.id.clear_icon).performClick()
        waitMs(250)
        Screens.waitFor { news.findViewById<GBRecyclerView>(R.id.list_recycler_view)?.adapter?.itemCount == 3 }
        assertEquals(View.VISIBLE, news.findViewById<View>(R.id.category_filters_container).visibility)
        assertEquals(View.GONE, news.findViewById<View>(R.id.selected_category_container).visibility)

        // another filter chosen: the screen recreated (a rotation) keeps it
        chips[1].performClick()
        waitMs(250)
        Screens.waitFor { news.findViewById<GBRecyclerView>(R.id.list_recycler_view)?.adapter?.itemCount == 1 }
        // recreate destroys the activity and builds a new one, as a rotation does; the chosen
        // filter must survive it.
        val again = controller.recreate().get()
        Screens.waitFor { again.findViewById<GBRecyclerView>(R.id.list_recycler_view)?.adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.selected_category_container).visibility)
        assertEquals("Technology", again.findViewById<CategoryFiltersCell>(R.id.selected_filter_cell).mCategoryTitleView.text.toString())
    }

    @Test
    fun pagingStopsAtTheLastPageAndNeverAsksAPageTwice() {
        val features = open("features", 3)
        // scrolls near the end, then again and again at the end of the last page
        repeat(3) { list(features).scrollBy(0, 2) }
        Screens.waitFor { count(features) == 5 }
        // The sleeps give the background loads time to post; scrolling past the last page must not
        // add items.
        repeat(3) { scrollToEnd(features); list(features).scrollBy(0, 2); Thread.sleep(50) }
        Screens.idle()
        // Exactly five ids in order: a page asked twice would show repeated ids or more than five
        // items.
        assertEquals((1..5).map { "feature-$it" }, items(features).map { it.id })
    }

    @Test
    fun aCellTappedAfterTheNextPageOpensItsOwnArticle() {
        val features = open("features", 3)
        scrollToEnd(features)
        Screens.waitFor { count(features) == 5 }
        scrollToEnd(features)
        // The tap goes on the cell's content view after paging, when the list holds five items.
        classicCells(features).single { it.mTitleView.titleView.text.toString() == "Gardens on the rooftops" }.mCellContent.performClick()
        val intent = shadowOf(features).nextStartedActivity
        val index = intent.getIntExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, -1)
        // Index 4 must address the fifth id of the full paged list, not a position within the
        // second page.
        assertEquals(4, index)
        assertEquals("feature-5", intent.getStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS)!![index])
    }

    @Test
    fun anEmptyOrMissingFeedShowsNoCell() {
        // Section "3" holds the Features feed URL; each pass points it at another feed before the
        // launch.
        val features = Screens.gbsettings().with("sections").with("3")
        for (feed in listOf("features/empty", "features/missing")) {
            features.put("rewritedUrl", feed)
            // A count of 0 lets open return as soon as the list has an adapter.
            val activity = open("features", 0)
            // Gives a failed or empty load time to post its result before asserting that nothing
            // was added.
            repeat(10) { Thread.sleep(30); Screens.idle() }
            assertEquals(0, count(activity))
            assertTrue(classicCells(activity).isEmpty())
        }
    }
}

/*
 * Robolectric tests drive the article detail screen end to end. Most tests start a stub backend,
 * point the news section of the settings at a details feed, launch the launcher, tap an article
 * and then launch the detail activity from the intent that tap started. Helpers walk the view tree
 * to find toolbar items and the single resumed detail fragment. launch keeps the last
 * ActivityController so a test can recreate the screen. The tests check the swipe pager, bookmark
 * and share, the comment list and its post, the embedded comment page, drag-to-close and the
 * reload of uncached items from the section feed.
 */
package com.obvizo.v2.details

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fasterxml.jackson.databind.ObjectMapper
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity
import com.obvizo.v2.core.articles.detail.fragments.ArticleDetailFragment
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel
import com.obvizo.v2.core.common.views.dragview.DragLayout
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class ArticleDetailTest {

    /**
     * Set by openDetail or directly by a test and stopped after every test, so each test has to
     * start it; otherwise stop() fails on the uninitialized lateinit.
     */
    private lateinit var backend: BackendServer
    /**
     * A getter, so each access walks the settings down to section "2" again; tests change it
     * before launching the screen that reads it.
     */
    private val news get() = Screens.gbsettings().with("sections").with("2")

    @After
    fun stop() = backend.stop()

    /** The news tab, fed from details/news.json, then a tap on its article at index: the detail screen it starts */
    private fun openDetail(index: Int): ArticleDetailActivity {
        // Starts the stub backend first, so the feed URL set on the next line points at a running
        // server.
        backend = Screens.startBackend()
        // Serves the tab from the details/news feed and removes the subsections key from the
        // section.
        news.put("rewritedUrl", "details/news").remove("subsections")
        Screens.showFirst("news")
        val root = Screens.launchLauncherActivity().get()
        // Polls until some RecyclerView holds at least two children. The next line then needs
        // exactly one such list and fails if several lists are filled.
        Screens.waitFor { views<RecyclerView>(root).any { it.childCount >= 2 } }
        // Uses childCount >= 2, not a fixed list, because the tap must hit the filled list; index
        // 0 or 1 chooses the article.
        views<RecyclerView>(root).single { it.childCount >= 2 }.getChildAt(index).performClick()
        // Under Robolectric the click only records the started intent. The test checks its target
        // and then launches it by hand with the same intent, so its extras carry over.
        val intent = shadowOf(root).nextStartedActivity
        // If the tap started another activity, the test fails here rather than launching the wrong
        // screen.
        assertEquals(ArticleDetailActivity::class.java.name, intent.component!!.className)
        return launch(ArticleDetailActivity::class.java, intent)
    }

    /**
     * Reassigned by every launch, so recreate() always acts on the latest launched activity.
     */
    private lateinit var controller: ActivityController<out Activity>

    /**
     * setup() takes the activity through create, start and resume until it is visible.
     * Screens.idle() then flushes the work this queued.
     */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { controller = it }.setup().get().also { Screens.idle() }

    /**
     * Depth-first, root before its children, so the list follows the order of the view tree.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) root.children.flatMap { views(it) }.toList() else emptyList()

    /**
     * Searches the whole window from the decor view, toolbar included, not only the content view.
     */
    private inline fun <reified T : View> views(activity: Activity): List<T> = views(activity.window.decorView).filterIsInstance<T>()

    /** The page shown (the only one resumed) */
    private fun shownPage(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<ArticleDetailFragment>().single { it.isResumed }.requireView()

    /**
     * single fails if the window holds no item of that type or more than one.
     */
    private fun toolbarItem(activity: Activity, type: CommonToolbarItem.ItemType) = views<CommonToolbarItem>(activity).single { it.type == type }

    @Test
    fun tappedArticleOpensItsDetailAndSwipingShowsTheNext() {
        // Index 0 is the article with inline content and comments enabled; the second part of this
        // test covers index 1, which has neither.
        val detail = openDetail(0)
        var page = shownPage(detail)
        assertEquals("Harbour reopens", page.findViewById<TextView>(R.id.article_detail_title).text.toString())
        // lastLoadDataWithBaseURL records the HTML given inline. Its base URL is the article's own
        // page, so relative links resolve against that page.
        val content = shadowOf(page.findViewById<WebView>(R.id.article_detail_content)).lastLoadDataWithBaseURL
        assertTrue(content.data.contains("The harbour <b>reopens</b> today."))
        assertEquals(backend.baseUrl + "/details/harbour.html", content.baseUrl)
        assertEquals(View.VISIBLE, toolbarItem(detail, CommonToolbarItem.ItemType.COMMENT).visibility)

        // Moving the pager directly stands in for a swipe. Screens.idle() lets the next fragment
        // resume, so shownPage finds it.
        detail.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        Screens.idle()
        page = shownPage(detail)
        assertEquals("Night market", page.findViewById<TextView>(R.id.article_detail_title).text.toString())
        // no content: the article's page is loaded; no comments allowed: no comment button
        assertEquals(backend.baseUrl + "/details/market.html", shadowOf(page.findViewById<WebView>(R.id.article_detail_content)).lastLoadedUrl)
        // The comment button belongs to the activity's toolbar, yet it follows the page shown: it
        // was VISIBLE on page 0.
        assertEquals(View.GONE, toolbarItem(detail, CommonToolbarItem.ItemType.COMMENT).visibility)

        // recreated (a rotation), the screen and its shared state stay on the page shown
        val again = controller.recreate().get() as FragmentActivity
        Screens.idle()
        assertEquals("Night market", shownPage(again).findViewById<TextView>(R.id.article_detail_title).text.toString())
        // The ViewModel still holds index 1, the second page.
        assertEquals(1, ViewModelProvider(again)[DetailsViewModel::class.java].selectedItemIndex.value)
    }

    @Test
    fun bookmarkTogglesTheFavoriteAndShareSendsTitleAndUrl() {
        val detail = openDetail(1)
        // The cached article for the second item, the object that the favourite checks look up.
        val article = DataManager.instance().getItemFromCacheForDetails("detail-2")
        val bookmark = toolbarItem(detail, CommonToolbarItem.ItemType.FAVORITE)
        // The first click marks the article as a favourite and selects the button. The second
        // click undoes both, so the test leaves no favourite behind.
        bookmark.performClick()
        assertTrue(DataManager.instance().isFavorite(article))
        assertTrue(bookmark.isSelected)
        bookmark.performClick()
        assertFalse(DataManager.instance().isFavorite(article))
        assertFalse(bookmark.isSelected)

        toolbarItem(detail, CommonToolbarItem.ItemType.SHARE).performClick()
        // The share click starts a chooser. Its EXTRA_INTENT holds the send intent, whose text is
        // the title and the URL joined by a newline.
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Night market\n" + backend.baseUrl + "/details/market.html", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun commentsListShowsTheBackendsCommentsAndPostsOne() {
        val detail = openDetail(0)
        toolbarItem(detail, CommonToolbarItem.ItemType.COMMENT).performClick()
        // The comment list is launched by hand from the intent that the comment button started.
        val comments = launch(CommentListActivity::class.java, shadowOf(detail).nextStartedActivity)
        val list = comments.findViewById<ListView>(R.id.comment_list)
        // The comments load asynchronously; the test polls until the backend's two comments are in
        // the adapter.
        Screens.waitFor { list.adapter.count == 2 }
        assertEquals("Harbour reopens", comments.findViewById<TextView>(R.id.comment_list_title).text.toString())

        comments.findViewById<EditText>(R.id.comment_author_field).setText("Zoe")
        comments.findViewById<EditText>(R.id.comment_content_field).setText("Hello")
        comments.findViewById<Button>(R.id.comment_send).performClick()
        // The send click posts off the main flow, so the test waits until the backend records a
        // request.
        Screens.waitFor { backend.posted().isNotEmpty() }
        val posted = backend.posted().single()
        assertEquals("/details/comments/detail-1/post", posted.path)
        // Parsing the body into a Map makes the check ignore key order and spacing.
        assertEquals(mapOf("id" to "detail-1", "author" to "Zoe", "content" to "Hello"),
            ObjectMapper().readValue(posted.body, Map::class.java))
        // the reloaded list shows the new comment after those that were there
        Screens.waitFor { list.adapter.count == 3 }
        // After a successful post the content field is emptied.
        assertTrue(comments.findViewById<EditText>(R.id.comment_content_field).text.isEmpty())
        // The adapter items are cast to Comment, so the order of author and content pairs can be
        // checked.
        val shown = (0 until list.adapter.count).map { list.adapter.getItem(it) as CommentListActivity.Comment }
        assertEquals(listOf("Bob" to "Good news at last", "Eve" to "See you there", "Zoe" to "Hello"), shown.map { it.author to it.content })
    }

    @Test
    fun disqusLoadsItsEmbedCodeForTheArticle() {
        // Turning on disqus for the news section before opening the detail makes the comment
        // button start DisqusCommentsActivity instead of the comment list.
        news.with("disqus").put("enabled", true).put("shortname", "obvizo-news")
        val detail = openDetail(0)
        toolbarItem(detail, CommonToolbarItem.ItemType.COMMENT).performClick()
        val disqus = launch(DisqusCommentsActivity::class.java, shadowOf(detail).nextStartedActivity)
        // The inline HTML embeds the script for the configured shortname, together with the
        // article URL and title.
        val page = shadowOf(disqus.findViewById<WebView>(R.id.disqus_webview)).lastLoadDataWithBaseURL
        assertEquals(backend.baseUrl + "/details/harbour.html", page.baseUrl)
        assertTrue(page.data.contains("'https://obvizo-news.disqus.com/embed.js'"))
        // JSONObject.quote escapes the URL the way the page is expected to write it as a
        // JavaScript string.
        assertTrue(page.data.contains("this.page.url = " + JSONObject.quote(backend.baseUrl + "/details/harbour.html") + ";"))
        assertTrue(page.data.contains("this.page.title = \"Harbour reopens\";"))
    }

    /**
     * Sends down, a move to half the distance, a move to the full distance, and up. All events go
     * straight to the layout, 10 ms apart, at x 100. With dy 200, y goes 100, 200, 300, 300.
     */
    private fun dragDown(drag: DragLayout, dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
            .forEachIndexed { i, (action, y) -> drag.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100f, 100f + y, 0)) }
    }

    /**
     * Builds the detail intent for section "2" directly, without going through the list.
     */
    private fun detailIntent(vararg ids: String) = Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity::class.java)
        .putExtra(DetailSwipeActivity.EXTRA_SECTION_ID, "2")
        .putStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS, arrayListOf(*ids))

    @Test
    fun dragFromTheTopClosesTheDetailButNotWhenDisabled() {
        val detail = openDetail(0)
        val drag = detail.findViewById<DragLayout>(R.id.main_content)
        // A sixth of the height must leave the screen open and half must close it. For a height of
        // 1200 that is 200 px kept open and 600 px finishing.
        dragDown(drag, drag.height / 6f)
        assertFalse(detail.isFinishing)
        dragDown(drag, drag.height / 2f)
        assertTrue(detail.isFinishing)

        // Turns off dragToClose in the section's detail settings before the next launch reads
        // them.
        news.with("detail").put("dragToClose", false)
        val undraggable = launch(ArticleDetailActivity::class.java, detailIntent("detail-1"))
        // The drag distance reuses the first screen's height.
        dragDown(undraggable.findViewById(R.id.main_content), drag.height / 2f)
        assertFalse(undraggable.isFinishing)
    }

    @Test
    fun itemsNoLongerCachedAreLoadedAgainFromTheSectionFeed() {
        // Starts the backend and serves section 2 from details/reload without going through the
        // list.
        backend = Screens.startBackend()
        news.put("rewritedUrl", "details/reload").remove("subsections")
        // Opens id reload-1 directly. The test name says this item is not in the cache, so it has
        // to come from the section feed.
        val detail = launch(ArticleDetailActivity::class.java, detailIntent("reload-1"))
        // Polls until a detail fragment resumes, because the item is loaded before its page
        // exists.
        Screens.waitFor { detail.supportFragmentManager.fragments.any { it is ArticleDetailFragment && it.isResumed } }
        assertEquals("Kept after restart", shownPage(detail).findViewById<TextView>(R.id.article_detail_title).text.toString())
    }
}

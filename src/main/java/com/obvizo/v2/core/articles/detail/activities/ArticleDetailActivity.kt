/*
 * Shows a swipeable pager of article pages, each an ArticleDetailFragment for the item at its
 * position, under a navbar that carries an ArticleDetailToolbar. Whenever the page changes or the
 * content refreshes, setCurrentSelection updates the toolbar's favorite and comment buttons for
 * that article, refreshes the navbar and records a page view. Toolbar clicks act on the article at
 * the pager's current position: they open its comments, share it, or toggle it as a favorite.
 * Pages report their scrolling through onScroll so the navbar can follow.
 */
package com.obvizo.v2.core.articles.detail.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.obvizo.v2.R
import com.obvizo.v2.core.articles.detail.fragments.ArticleDetailFragment
import com.obvizo.v2.core.articles.detail.views.ArticleDetailToolbar
import com.obvizo.v2.core.comments.list.activities.CommentsListActivity
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings

/**
 * The article detail: swipes between the articles of a list (NavigationAndDetailsFactory.createArticleDetailIntent);
 * its toolbar comments, shares and bookmarks the article shown (the other items' details show their own pages)
 */
open class ArticleDetailActivity : DetailSwipeActivity(), AbstractToolbar.CommonToolbarListener {

    /**
     * Set in onCreate before the first selection. setCurrentSelection and the click handler both
     * depend on it.
     */
    private lateinit var mToolbar: ArticleDetailToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated first because the findViewById lookup for navbar_container below searches this
        // layout.
        layoutInflater.inflate(R.layout.article_detail_activity, mRootContainer, true)

        mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, true, false, findViewById(R.id.navbar_container))
        addBackButtonToNavbar()
        mToolbar = ArticleDetailToolbar(this)
        mToolbar.initUI(mSectionId, this)
        mNavbar.addToolbar(mToolbar, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), false)

        initDragLayoutAndPager()
        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setCurrentSelection(position)
            }
        })
        // onPageSelected fires only on later page changes, so the first page shown is updated here
        // by hand.
        setCurrentSelection(mPager.currentItem)
    }

    /** The screen's name in the statistics */
    protected open val statsPageName = "ArticleDetail"

    override fun createPageFragment(position: Int): Fragment = ArticleDetailFragment.newInstance(mSectionId, mItems[position].id, position)

    override fun refreshContent() {
        super.refreshContent()
        setCurrentSelection(mPager.currentItem)
    }

    private fun setCurrentSelection(position: Int) {
        // Returns without changes when the position is outside the list, for example position 0 of
        // an empty list.
        val article = mItems.getOrNull(position) ?: return
        mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(article))
        // The comment button shows only for full-version articles with comments enabled and a
        // valid comments URL.
        mToolbar.showCommentButton(article.isFullVersion && article.isCommentsEnabled && Utils.isStringValid(article.commentsUrl), article.nbComments)
        mNavbar.refreshNavbarState(0)
        StatsManager.getInstance().trackPageView(statsPageName, article.title)
    }

    /**
     * The page's content scrolled: the navigation bar follows
     */
    fun onScroll(previousScroll: Int, currentScroll: Int) {
        // The arguments are passed as current then previous, the reverse of onScroll's order.
        mNavbar.notifyScrollChanged(currentScroll, previousScroll, 0)
    }

    override fun notifyToolbarButtonClicked(item: CommonToolbarItem?) {
        // Does nothing when the pager's current position has no article.
        val article = mItems.getOrNull(mPager.currentItem) ?: return
        when (item?.type) {
            CommonToolbarItem.ItemType.COMMENT -> CommentsListActivity.startActivity(this, article, mSectionId)
            CommonToolbarItem.ItemType.SHARE -> IntentUtils.share(this, article.title, article.url, article.id, mSectionId)
            CommonToolbarItem.ItemType.FAVORITE -> {
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, item)
                // isSelected is read as the state the toolbar showed: selected deletes the
                // favorite, while unselected adds it and records the favorite statistic.
                if (item.isSelected) {
                    DataManager.instance().deleteFavorite(article)
                } else {
                    DataManager.instance().addFavorite(article, mSectionId)
                    StatsManager.getInstance().trackItemFavorite(article, mSectionId, article.thumbnail)
                }
                // The button is set from DataManager's answer instead of being flipped, so it
                // matches the stored state even if the add or delete had no effect.
                mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(article))
            }
            else -> {}
        }
    }
}

package com.obvizo.v2.core.sounds.detail.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.obvizo.v2.R
import com.obvizo.v2.core.articles.detail.views.ArticleDetailToolbar
import com.obvizo.v2.core.comments.list.activities.CommentsListActivity
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.music.GBSoundDataParser
import com.obvizo.v2.core.common.music.PlayerSound
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.sounds.detail.fragments.SoundPodcastDetailToolbarSlideGrenadineFragment
import com.obvizo.v2.data.Settings

/**
 * The podcast detail: swipes between the sounds of a list (NavigationAndDetailsFactory.createSoundDetailIntent); the
 * players of its pages play these sounds as a playlist; its toolbar comments, shares and bookmarks the sound shown
 */
class SoundPodcastDetailActivity : DetailSwipeActivity(), AbstractToolbar.CommonToolbarListener {

    private lateinit var mToolbar: ArticleDetailToolbar

    /** The screen's sounds, as the player's playlist */
    val playlist: List<PlayerSound>
        get() = GBSoundDataParser.parseListGBSoundToPlaylist(mItems.filterIsInstance<GBSound>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.sound_podcast_detail_activity, mRootContainer, true)

        mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, true, false, findViewById(R.id.navbar_container))
        addBackButtonToNavbar()
        mToolbar = ArticleDetailToolbar(this)
        mToolbar.initUI(mSectionId, this)
        mNavbar.addToolbar(mToolbar, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), false)

        mDragLayout = findViewById(R.id.main_content)
        if (isDragEnabled) {
            manageDragLayout()
        } else {
            mDragLayout.setIsDragEnabled(false)
        }

        mPager = findViewById(R.id.viewpager)
        mPager.adapter = mPagerAdapter
        mPager.currentItem = mViewModel.selectedItemIndex.value ?: 0
        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setCurrentSelection(position)
            }
        })
        setCurrentSelection(mPager.currentItem)
    }

    override fun createPageFragment(position: Int): Fragment = SoundPodcastDetailToolbarSlideGrenadineFragment.newInstance(mSectionId,
        mItems[position] as GBSound, Settings.getGbsettingsSectionsDetailTextfont(mSectionId).size, intent.getIntExtra(EXTRA_SUBSECTION_INDEX, 0), position)

    override fun refreshContent() {
        super.refreshContent()
        setCurrentSelection(mPager.currentItem)
    }

    private fun setCurrentSelection(position: Int) {
        val sound = mItems.getOrNull(position) ?: return
        mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(sound))
        mToolbar.showCommentButton(sound.isFullVersion && sound.isCommentsEnabled && Utils.isStringValid(sound.commentsUrl), sound.nbComments)
        mNavbar.refreshNavbarState(0)
        StatsManager.getInstance().trackPageView("SoundDetail", sound.title)
    }

    /**
     * The page's content scrolled: the navigation bar follows
     */
    fun onScroll(previousScroll: Int, currentScroll: Int) {
        mNavbar.notifyScrollChanged(currentScroll, previousScroll, 0)
    }

    override fun notifyToolbarButtonClicked(item: CommonToolbarItem?) {
        val sound = mItems.getOrNull(mPager.currentItem) ?: return
        when (item?.type) {
            CommonToolbarItem.ItemType.COMMENT -> CommentsListActivity.startActivity(this, sound, mSectionId)
            CommonToolbarItem.ItemType.SHARE -> IntentUtils.share(this, sound.title, sound.url, sound.id, mSectionId)
            CommonToolbarItem.ItemType.FAVORITE -> {
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, item)
                if (item.isSelected) {
                    DataManager.instance().deleteFavorite(sound)
                } else {
                    DataManager.instance().addFavorite(sound, mSectionId)
                    StatsManager.getInstance().trackItemFavorite(sound, mSectionId, sound.thumbnail)
                }
                mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(sound))
            }
            else -> {}
        }
    }
}

/*
 * Builds the video detail screen on top of DetailSwipeActivity: onCreate puts the layout in the
 * root container, makes the navbar with a back button, then sets up the drag layout and pager.
 * createPageFragment gives a position a VideoDetailFragment for the item at that position of
 * mItems.
 */
package com.obvizo.v2.core.videos.detail.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.obvizo.v2.R
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.videos.detail.fragments.VideoDetailFragment

/**
 * The video detail: swipes between the videos of a list (NavigationAndDetailsFactory.createVideoDetailIntent), each
 * playing on its page
 */
class VideoDetailActivity : DetailSwipeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before the navbar and pager are set up, since both look up views of this screen
        // by id.
        layoutInflater.inflate(R.layout.article_detail_activity, mRootContainer, true)

        mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, false, false, findViewById(R.id.navbar_container))
        addBackButtonToNavbar()

        initDragLayoutAndPager()
    }

    /**
     * mItems must hold an item at this position; the page gets only the section id and the item's
     * id and looks the item up itself.
     */
    override fun createPageFragment(position: Int): Fragment = VideoDetailFragment.newInstance(mSectionId, mItems[position].id)
}

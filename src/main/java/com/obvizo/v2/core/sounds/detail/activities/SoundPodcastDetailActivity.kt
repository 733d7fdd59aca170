package com.obvizo.v2.core.sounds.detail.activities

import androidx.fragment.app.Fragment
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity
import com.obvizo.v2.core.common.music.GBSoundDataParser
import com.obvizo.v2.core.common.music.PlayerSound
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.sounds.detail.fragments.SoundPodcastDetailToolbarSlideGrenadineFragment
import com.obvizo.v2.data.Settings

/**
 * The podcast detail: swipes between the sounds of a list (NavigationAndDetailsFactory.createSoundDetailIntent); the
 * players of its pages play these sounds as a playlist; its toolbar comments, shares and bookmarks the sound shown
 */
class SoundPodcastDetailActivity : ArticleDetailActivity() {

    override val statsPageName = "SoundDetail"

    /** The screen's sounds, as the player's playlist */
    val playlist: List<PlayerSound>
        get() = GBSoundDataParser.parseListGBSoundToPlaylist(mItems.filterIsInstance<GBSound>())

    override fun createPageFragment(position: Int): Fragment = SoundPodcastDetailToolbarSlideGrenadineFragment.newInstance(mSectionId,
        mItems[position] as GBSound, Settings.getGbsettingsSectionsDetailTextfont(mSectionId).size, intent.getIntExtra(EXTRA_SUBSECTION_INDEX, 0), position)
}

/*
 * Feeds a single-column linear list of sounds. Each call to addListData turns the incoming batch
 * into player sounds and creates one SoundListGrenadineIndicator per sound, and it keeps the raw
 * sounds for click navigation. Every indicator receives the same soundsList by reference, so all
 * cells play from one shared playlist. A cell click opens the sound detail screen at the clicked
 * position.
 */
package com.obvizo.v2.core.sounds.list.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.common.music.GBSoundDataParser
import com.obvizo.v2.core.common.music.PlayerSound
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.sounds.list.indicators.SoundListGrenadineIndicator
import com.obvizo.v2.data.SettingsConstants

class SoundListGrenadineAdapter(context: Context,
                                sectionId: String?,
                                private val subsectionIndex : Int,
): GBBaseRecyclerAdapter<GBSound>(context, sectionId) {

    /**
     * Holds the rows in display order, so a click position indexes straight into it when building
     * the detail intent.
     */
    private var mListData = ArrayList<GBSound>()
    /**
     * Shared by reference with every indicator, so clearing or appending here changes the playlist
     * that existing cells hand to the player.
     */
    private val soundsList = ArrayList<PlayerSound>()

    override fun addListData(list: List<GBSound>?, append: Boolean) {
        val indicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
        // A null list skips all of this, yet addGBListIndicators still runs with an empty batch
        // and the same append flag.
        list?.let {
            if (!append) soundsList.clear()
            soundsList.addAll(GBSoundDataParser.parseListGBSoundToPlaylist(list))
            for(sound in list) {
                indicators.add(SoundListGrenadineIndicator(sound, soundsList, subsectionIndex))
            }
            if (!append) mListData.clear()
            mListData.addAll(list)

        }
        addGBListIndicators(indicators, append)
    }

    fun getOnCellClickListener(position : Int) : View.OnClickListener {
        return View.OnClickListener {
            // A negative position yields a listener that does nothing.
            if(position >= 0) {
                val intent: Intent = NavigationAndDetailsFactory.createSoundDetailIntent(mSectionId, mListData, position, mContext, SettingsConstants.Service.PODCAST, subsectionIndex)
                mContext.startActivity(intent)
                // The transition is overridden after startActivity, and the cast requires the
                // context to be an Activity.
                mContext?.let{
                    NavigationAnimationUtils.overrideForwardAnimation(it as Activity,mSectionId)
                }

            }
        }
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }
}

/*
 * Turns a widget's content list into a playlist of playable sounds for podcast widget loaders,
 * rebuilding it on each call.
 */
package com.obvizo.v2.core.widgets.content.podcast.loaders

import android.content.Context
import com.obvizo.v2.core.common.music.GBSoundDataParser
import com.obvizo.v2.core.common.music.PlayerSound
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent

abstract class WidgetLoaderPodcastBase(private val context: Context, val widgetId: String, private val listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderContent(context, widgetId, listener) {
    protected val widgetPlaylist = ArrayList<PlayerSound>()

    abstract fun hasLimitedWidgetItems(): Boolean

    override fun createGBWidgetItemsFromDataList(list: MutableList<GBItem?>?) {
        // Cleared first, so a null list leaves an empty playlist rather than stale entries.
        widgetPlaylist.clear()
        list?.let {
            // The min avoids an out-of-range subList: with 3 items and mNbItems 5, all 3 are used.
            // Non-GBSound entries still count toward the limit.
            val widgetItems = if (hasLimitedWidgetItems()) list.subList(0, Math.min(list.size, mNbItems)) else list
            for (data in widgetItems) {
                if (data is GBSound) {
                    widgetPlaylist.add(GBSoundDataParser.parseGBSoundToGBPlayerSound(data))
                }
            }
        }
    }

}

/*
 * Builds the rows of a podcast list widget. It keeps at most mNbItems loaded entries and turns
 * each GBSound among them into a GBWidgetPodcast row, with margin and padding flags that depend on
 * its position. Each row's click opens a sound detail screen for the trimmed list at that row's
 * index. The rows are built after the base class's createGBWidgetItemsFromDataList has run,
 * replace the contents of mWidgetItems, and are followed by notifyDataRefreshed.
 */
package com.obvizo.v2.core.widgets.content.podcast.loaders

import android.content.Context
import com.obvizo.v2.R
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.podcast.data.GBWidgetPodcast
import com.obvizo.v2.data.Settings
import org.apache.commons.lang3.StringUtils

class WidgetLoaderPodcastListGrenadinePlay(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderPodcastBase(context, widgetId, listener) {

    override fun hasLimitedWidgetItems(): Boolean {
        return true
    }

    override fun createGBWidgetItemsFromDataList(gbcontentList: MutableList<GBItem?>?) {
        super.createGBWidgetItemsFromDataList(gbcontentList)

        // gbcontentList must not be null. The sublist is copied into a new list because the click
        // lambdas capture it; with 12 entries and mNbItems 5, it holds the first 5.
        val items = ArrayList(gbcontentList!!.subList(0, Math.min(gbcontentList.size, mNbItems)))
        mWidgetItems.clear()

        val isHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(widgetId)

        // The index is the position in the whole item list, not only among sounds
        for ((index, item) in items.withIndex()) {
            if (item is GBSound) {
                // If the first or last entry is not a GBSound, no row gets the first or last
                // flags.
                val isFirst = index == 0
                val isLast = index == items.size - 1
                mWidgetItems.add(GBWidgetPodcast.Builder(mWidgetId, 108)
                        .setGBSound(item)
                        .setPlaylist(widgetPlaylist)
                        .setId(item.id)
                        .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .setIsFirstItem(isFirst && !isHeaderEnabled)
                        .setIsLastItem(isLast)
                        .setShoulApplyMarginTop(isFirst && !isHeaderEnabled)
                        .setShoulApplyMarginBottom(isLast)
                        .setShouldApplyPaddingTop(isFirst)
                        .setShouldApplyPaddingBottom(isLast)
                        .setClickListener {
                            val service = Settings.getGbsettingsSectionsService(mParentSectionWidgetId)
                            // A numeric id such as "3" gives 3; any other id gives -1.
                            val sectionIndex = if (StringUtils.isNumeric(mParentSectionWidgetId)) mParentSectionWidgetId.toInt() else -1
                            startActivityWithAnim(NavigationAndDetailsFactory.createSoundDetailIntent(mParentSectionWidgetId,
                                    items, index, mContext, service, sectionIndex),
                                    R.anim.activity_forward_enter_lateral_animation,
                                    R.anim.activity_forward_exit_lateral_animation)
                        }
                        .build())
            }
        }
        notifyDataRefreshed()
    }

    override fun getHeaderType(): Int {
        return 98
    }

    override fun applyTopBorderToHeader(): Boolean {
        return true
    }


}

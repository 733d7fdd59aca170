package com.obvizo.v2.core.widgets.content.videos.loaders

import android.content.Context
import android.view.View

import com.obvizo.v2.R
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBVideo
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.videos.data.GBWidgetVideo

class WidgetLoaderVideoImmersiveCardBanner(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderContent(context, widgetId, listener) {

    override fun getHeaderType(): Int {
        return 98
    }

    // We never apply a top border to the header for this widget
    override fun applyTopBorderToHeader(): Boolean {
        return false
    }

    /**
     * Keeps at most mNbItems entries, then wraps every video among them into one banner item.
     * Other entries are skipped yet still use up the limit and their index: with [video, article,
     * video] and mNbItems 3, cells come from indices 0 and 2, and first/last flags follow those
     * indices.
     */
    override fun createGBWidgetItemsFromDataList(itemsList: List<GBItem?>) {
        // We select the appropriate items
        val newData: List<GBItem?> = ArrayList(itemsList.subList(0, Math.min(itemsList.size, mNbItems)))
        // We reset the list
        mWidgetItems.clear()
        // With the header enabled, the banner is neither the first item nor given a top margin.
        val headerAdded: Boolean = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)
        // ...Then we add custom items to the list
        val beginIndex = 0
        val endIndex: Int = newData.size

        // Within the banner, we add a list of cells corresponding to immersive cards
        val bannerCells: MutableList<GBWidgetItem> = ArrayList()
        for (i in beginIndex until endIndex) {
            if (newData[i] is GBVideo) {
                val video = newData[i] as GBVideo
                bannerCells.add(GBWidgetVideo.Builder(mWidgetId, 109)
                        .setVideo(video)
                        .setId(video.id)
                        .setIsFirstItem(i == 0)
                        .setIsLastItem(i == newData.size - 1)
                        .setParentWidgetSectionId(mParentSectionWidgetId)
                        .setShowBorderTop(i == 0)
                        .setShowBorderBottom(i == newData.size - 1)
                        .setClickListener(View.OnClickListener {
                            // The detail screen receives the whole truncated list and i, the index
                            // within newData rather than within bannerCells; each click captures
                            // its own i.
                            startActivityWithAnim(NavigationAndDetailsFactory.createVideoDetailIntent(mParentSectionWidgetId, newData, i, mContext),
                                    R.anim.activity_forward_enter_lateral_animation,
                                    R.anim.activity_forward_exit_lateral_animation)
                        })
                        .build())
            }
        }
        // If we have extracted at least one cell, we add the banner containing such a scrollable list of cells
        if (!bannerCells.isEmpty()) {
            // With no videos nothing is added, but listeners are still notified with an empty
            // list.
            mWidgetItems.add(GBWidgetBannerItem.Builder(mWidgetId, 106)
                    .setWidgetItemsList(bannerCells)
                    .setId(mWidgetId + "_BANNER")
                    .setParentWidgetSectionId(mParentSectionWidgetId)
                    .setShoulApplyMarginTop(!headerAdded)
                    .setShoulApplyMarginBottom(true)
                    .setShouldApplyPaddingTop(true)
                    .setShouldApplyPaddingBottom(true)
                    .setIsFirstItem(!headerAdded)
                    .setIsLastItem(true)
                    .build())
        }

        // We notify all the listeners that the data has been refreshed
        notifyDataRefreshed()
    }
}

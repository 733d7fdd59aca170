/*
 * Adapter for widget rows, vertical for a home section's list and horizontal inside carousels.
 * Each GBWidgetItem is wrapped in the indicator matching its numeric type, and the layout is
 * always linear with one column.
 */
package com.obvizo.v2.core.widgets.adapters

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.about.indicators.GBWidgetAboutTextIndicator
import com.obvizo.v2.core.widgets.common.banner.indicators.GBWidgetBannerIndicator
import com.obvizo.v2.core.widgets.common.header.indicators.GBWidgetGrenadineHeaderIndicator
import com.obvizo.v2.core.widgets.content.articles.indicators.GBWidgetArticleImmersiveCardBannerIndicator
import com.obvizo.v2.core.widgets.content.articles.indicators.GBWidgetArticleVisualCardsIndicator
import com.obvizo.v2.core.widgets.content.maps.indicators.GBWidgetMapImmersiveCardBannerIndicator
import com.obvizo.v2.core.widgets.content.maps.indicators.GBWidgetMapVisualListIndicator
import com.obvizo.v2.core.widgets.content.podcast.indicators.GBWidgetPodcastListGrenadinePlayIndicator
import com.obvizo.v2.core.widgets.content.videos.indicators.GBWidgetVideoImmersiveCardBannerIndicator
import com.obvizo.v2.core.widgets.content.videos.indicators.GBWidgetVideoVisualCardsIndicator

/**
 * Shows widget rows (the home section's list, or the cells of a carousel), each by the indicator of its type
 */
class GBWidgetsAdapter(context: Context, sectionId: String?, orientation: Int = RecyclerView.VERTICAL) : GBBaseRecyclerAdapter<GBWidgetItem>(
    context, GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(orientation).build(), sectionId) {

    /**
     * Every call builds new indicators for all the given items and passes them on with the same
     * append flag; an item of unknown type throws before any indicator is added.
     */
    override fun addListData(listData: List<GBWidgetItem>, append: Boolean) = addGBListIndicators(listData.map { createIndicator(it) }, append)

    /**
     * Type codes must match the ones the loaders give their items: the about loader builds type
     * 112, which lands on GBWidgetAboutTextIndicator, while any code not listed, e.g. 97, throws
     * IllegalArgumentException.
     */
    private fun createIndicator(item: GBWidgetItem): WidgetBaseIndicator = when (item.type) {
        96 -> GBWidgetMapVisualListIndicator(item)
        // 98 gives the widget's header row.
        98 -> GBWidgetGrenadineHeaderIndicator(item)
        105 -> GBWidgetArticleVisualCardsIndicator(item)
        // 106 is a carousel row: its cell nests another, horizontal GBWidgetsAdapter for the
        // carousel's own items.
        106 -> GBWidgetBannerIndicator(item)
        107 -> GBWidgetArticleImmersiveCardBannerIndicator(item)
        108 -> GBWidgetPodcastListGrenadinePlayIndicator(item)
        109 -> GBWidgetVideoImmersiveCardBannerIndicator(item)
        110 -> GBWidgetVideoVisualCardsIndicator(item)
        111 -> GBWidgetMapImmersiveCardBannerIndicator(item)
        112 -> GBWidgetAboutTextIndicator(item)
        else -> throw IllegalArgumentException("No cell for the widget item type ${item.type}")
    }

    override fun getLayoutManagerType() = GBRecyclerLayoutManagerType.LINEAR_LAYOUT

    /**
     * One column: in a horizontal carousel this keeps all the cells in a single row.
     */
    override fun getGBColumnsCount() = 1
}

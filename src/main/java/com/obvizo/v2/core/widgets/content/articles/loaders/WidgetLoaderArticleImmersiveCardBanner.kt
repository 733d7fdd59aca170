/*
 * Builds one banner widget of article cards from a loaded item list. Up to mNbItems items are
 * taken, each GBArticle becomes a card whose click opens the article detail screen over that same
 * item sublist, and the cards are wrapped in a single banner stored in mWidgetItems before
 * notifyDataRefreshed is called. Items that aren't articles are skipped.
 */
package com.obvizo.v2.core.widgets.content.articles.loaders

import android.content.Context

import com.obvizo.v2.R
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.articles.data.GBWidgetArticle
import kotlin.math.min

class WidgetLoaderArticleImmersiveCardBanner(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderContent(context, widgetId, listener) {
    override fun createGBWidgetItemsFromDataList(itemsList: MutableList<GBItem>) {
        // ArrayList copies the subList view, so the click handlers keep a fixed list; e.g. 8 items
        // with mNbItems 5 keeps indices 0 to 4.
        val sublist = ArrayList(itemsList.subList(0, min(itemsList.size, mNbItems)))

        // Cleared first so a repeated load replaces the old banner instead of adding another.
        mWidgetItems.clear()

        val isHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)

        val subWidgets = ArrayList<GBWidgetItem>()

        // index is the position in sublist, which is also the position handed to the detail
        // intent.
        sublist.forEachIndexed { index, item ->
            (item as? GBArticle)?.let { article ->
                val widget = GBWidgetArticle.Builder(mWidgetId, 107).setArticle(article)
                        .setId(article.id).setParentWidgetSectionId(mParentSectionWidgetId)
                        .setIsFirstItem(index == 0)
                        .setIsLastItem(index == sublist.size - 1)
                        .setClickListener { view ->
                            this@WidgetLoaderArticleImmersiveCardBanner.startActivityWithAnim(NavigationAndDetailsFactory.createArticleDetailIntent(mParentSectionWidgetId, sublist, index, mContext), R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)

                        }.setShowBorderTop(index == 0).setShowBorderBottom(index == sublist.size - 1).build()
                subWidgets.add(widget)
            }
        }

        // With no articles, no banner is added and mWidgetItems stays empty.
        if (!subWidgets.isEmpty()) {
            // With the header enabled, the banner is not marked first and gets no top margin.
            val banner = GBWidgetBannerItem.Builder(mWidgetId, 106).setWidgetItemsList(subWidgets)
                    .setId(mWidgetId + "_BANNER").setParentWidgetSectionId(mParentSectionWidgetId)
                    .setShoulApplyMarginTop(!isHeaderEnabled)
                    .setShoulApplyMarginBottom(true)
                    .setShouldApplyPaddingTop(true)
                    .setShouldApplyPaddingBottom(true)
                    .setIsFirstItem(!isHeaderEnabled)
                    .setIsLastItem(true).build()
            mWidgetItems.add(banner)
        }

        notifyDataRefreshed()

    }

    /**
     * The header above this banner is drawn without a top border.
     */
    override fun applyTopBorderToHeader(): Boolean {
        return false
    }

    override fun getHeaderType(): Int {
        return 98
    }
}

/*
 * Turns a list of content items into a single banner widget that holds one card sub-widget per
 * article, with the banner as tall as the tallest card. The list is trimmed to mNbItems. Each
 * GBArticle is then wrapped in a GBWidgetArticle whose click opens the article detail screen with
 * the trimmed list and that article's position, and a filled cell is measured to find its height.
 * The banner replaces the previous items, and notifyDataRefreshed reports the change.
 */
package com.obvizo.v2.core.widgets.content.articles.loaders

import android.content.Context
import android.view.View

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
import com.obvizo.v2.core.widgets.content.articles.fillers.WArticleVisualCardsFiller
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell

class WidgetLoaderArticleVisualCards(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderContent(context, widgetId, listener) {

    override fun createGBWidgetItemsFromDataList(itemsList: MutableList<GBItem>) {
        // Keeps at most mNbItems from the front, so 10 items with mNbItems 4 leaves the first 4;
        // copying into a new ArrayList detaches it from itemsList before it goes into detail
        // intents.
        val sublist = ArrayList(itemsList.subList(0, Math.min(itemsList.size, mNbItems)))

        // Clearing first makes a refresh replace the earlier banner instead of adding a second
        // one.
        mWidgetItems.clear()

        val isHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)

        // A single filler, built around one cell, is used to measure every article.
        val cellFiller = WArticleVisualCardsFiller(WArticleVisualCardsCell(mContext))
        val params = WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters().generateWidgetParameters(mParentSectionWidgetId, mWidgetId)
        val subWidgets = ArrayList<GBWidgetItem>()

        // Stays 0 if no measured cell comes back.
        var maxHeight = 0
        // First and last flags follow positions in the trimmed list, and items that are not
        // articles are skipped.
        sublist.forEachIndexed { index, item ->
            (item as? GBArticle)?.let { article ->
                val widget = GBWidgetArticle.Builder(mWidgetId, 105).setArticle(article)
                        .setId(article.id).setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .setIsFirstItem(index == 0)
                        .setIsLastItem(index == sublist.size - 1)
                        .setClickListener { view ->
                            this@WidgetLoaderArticleVisualCards.startActivityWithAnim(NavigationAndDetailsFactory.createArticleDetailIntent(mParentSectionWidgetId, sublist, index, mContext), R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)

                        }.setShowBorderTop(index == 0).setShowBorderBottom(index == sublist.size - 1).build()
                subWidgets.add(widget)

                // We need to determine the banner height. To do this,
                // we will build some cells from the items
                val cell = cellFiller.fillCellWithInfo(widget as GBWidgetArticle, params as WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters, subWidgets.size == 1)
                cell?.let {
                    // Width is fixed to the cell width and height is left unspecified, so
                    // measuredHeight is the cell's natural height.
                    it.measure(
                            View.MeasureSpec.makeMeasureSpec(it.getCellWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

                    // For example, a measured height of 300 with padding 16 and 16 gives 348.
                    val computedHeight = it.measuredHeight + params.widgetPadding.paddingTop
                            + params.widgetPadding.paddingBottom
                    if (maxHeight < computedHeight) maxHeight = computedHeight
                }
            }
        }
        // With no articles, no banner is added, but listeners are still notified below.
        if (!subWidgets.isEmpty()) {
            // Top margin and the first-item flag apply only when the header is disabled, so the
            // banner sits flush under an enabled header.
            val banner = GBWidgetBannerItem.Builder(mWidgetId, 106).setWidgetItemsList(subWidgets)
                    .setWidgetHeight(maxHeight).setId(mWidgetId + "_BANNER")
                    .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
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

    override fun applyTopBorderToHeader(): Boolean {
        return false
    }

    override fun getHeaderType(): Int {
        return 98
    }
}

/*
 * Shows a widget's carousel: the bound item must be a GBWidgetBannerItem, and each bind sets the
 * WBannerCell up with the widget's parameters, runs the base refresh, then fills the cell's
 * horizontal list with the carousel's items at the item's height.
 */
package com.obvizo.v2.core.widgets.common.banner.indicators

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetGrenadineIndicator
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.common.banner.views.WBannerCell

/**
 * The carousel of a widget (a GBWidgetBannerItem)
 */
class GBWidgetBannerIndicator(widgetItem: GBWidgetItem) : GBWidgetGrenadineIndicator(widgetItem) {

    override fun getViewCell(context: Context, parent: ViewGroup) = WBannerCell(context)

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        GrenadineWidgetUIParams().generateWidgetParameters(widgetItem.parentWidgetSectionId, widgetItem.widgetId)

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: CommonListCellBaseUIParameters, position: Int, viewType: Int) {
        val cell = viewHolder.view as WBannerCell
        // The cast throws if this indicator was given another item class, so type 106 has to be
        // used only for banner items.
        val banner = widgetItem as GBWidgetBannerItem
        // carousels of several widgets share their cells: the cell is set up for the widget it shows now
        cell.initUI(uiParameters as GrenadineWidgetUIParams)
        super.refreshCell(viewHolder, adapter, uiParameters, position, viewType)
        // Done last: a height of 0 or less lets the row wrap its cells, and each call gives the
        // row a new adapter.
        cell.showItems(banner.widgetItemsList, banner.widgetHeight)
    }
}

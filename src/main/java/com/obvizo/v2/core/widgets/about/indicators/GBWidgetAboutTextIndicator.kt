/*
 * Draws the about widget's single row: a WAboutTextCell set up from the widget's own settings on
 * each bind, before the shared indicator refresh runs.
 */
package com.obvizo.v2.core.widgets.about.indicators

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.widgets.GBWidgetGrenadineIndicator
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.about.views.WAboutTextCell

/**
 * The cell of the about widget
 */
class GBWidgetAboutTextIndicator(widgetItem: GBWidgetItem) : GBWidgetGrenadineIndicator(widgetItem) {

    override fun getViewCell(context: Context, parent: ViewGroup) = WAboutTextCell(context)

    /**
     * The sectionId argument goes unused: the parameters are keyed by the item's parent section
     * and widget id, so they depend only on the item.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        WAboutTextCell.WAboutTextCellUIParameters().generateWidgetParameters(widgetItem.parentWidgetSectionId, widgetItem.widgetId)

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: CommonListCellBaseUIParameters, position: Int, viewType: Int) {
        // the texts are the widget's settings: the cell is set up for the widget it shows now
        (viewHolder.view as WAboutTextCell).initUI(uiParameters as WAboutTextCell.WAboutTextCellUIParameters)
        // Runs after initUI, so the base refresh works on a cell already set up for this widget.
        super.refreshCell(viewHolder, adapter, uiParameters, position, viewType)
    }
}

/*
 * Binds a Grenadine header widget item to a WGrenadineHeaderCell in a recycler list.
 * getUIParameters builds the header parameters from the item's section and widget ids, and
 * initCell applies them once along with a widget-wide virtual shadow. refreshCell then sets the
 * state that changes with each bind: the title, the click listener, the margins, the shadow list
 * info, the shape, the border and the background color. The shape and the bottom border depend on
 * isLastItem, so bottom corners and the bottom border edge follow whether this item ends its
 * widget.
 */
package com.obvizo.v2.core.widgets.common.header.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.background.data.GBBorderInfo
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.common.views.shadow.v2.data.ShadowListInfo
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.common.header.data.GBWidgetHeader
import com.obvizo.v2.core.widgets.common.header.views.WGrenadineHeaderCell

/**
 * Indicator for the Grenadine widget header
 */
class GBWidgetGrenadineHeaderIndicator(widgetItem: GBWidgetItem) : WidgetBaseIndicator(widgetItem) {

    override fun getViewCell(context: Context, parent: ViewGroup): WGrenadineHeaderCell = WGrenadineHeaderCell(context)

    override fun initCell(viewHolder: GBRecyclerViewHolder<View>, uiParams: CommonListCellBaseUIParameters) {
        val cell = viewHolder.itemView as WGrenadineHeaderCell
        // The cast requires uiParams to be the header parameters built by getUIParameters; any
        // other parameters type throws ClassCastException here.
        cell.initUI(uiParams as WGrenadineHeaderCell.WGrenadineHeaderUIParams)
        // apply the global shadow on the widget background
        cell.globalVirtualShadow = GBVirtualShadow.newInstance(uiParams.mShadow ,uiParams.mBackgroundShape, 0)

    }

    /**
     * The sectionId argument is not used; the section comes from widgetItem.parentWidgetSectionId
     * instead.
     */
    override fun getUIParameters(sectionId: String): WGrenadineHeaderCell.WGrenadineHeaderUIParams = WGrenadineHeaderCell.WGrenadineHeaderUIParams(widgetItem.parentWidgetSectionId, widgetItem.widgetId)

    /**
     * Any item that is not a GBWidgetHeader throws ClassCastException when objectData is read.
     */
    override fun getObjectData() = widgetItem as GBWidgetHeader

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>, uiParams: CommonListCellBaseUIParameters, position: Int, viewType: Int) {
        val cell = viewHolder.view as WGrenadineHeaderCell
        val header = objectData
        cell.setTitle(header.title)
        cell.moreButton.setOnClickListener(widgetItem.clickListener)
        // The bottom margin is always passed as 0, whatever the settings hold.
        cell.setWidgetMargins(uiParams.mMarginLeft, uiParams.mMarginTop, uiParams.mMarginRight, 0)

        val headerUIParams = uiParams as WGrenadineHeaderCell.WGrenadineHeaderUIParams

        // Shadow list info is attached only when the shadow covers the whole widget; otherwise it
        // is cleared to null, so a reused cell drops any earlier value.
        cell.globalShadowListInfo = (if (headerUIParams.shadowOnWidget) ShadowListInfo(
            widgetId = widgetItem.widgetId,
            isOverall = true,
            isLast = widgetItem.isLastItem,
        )
        else null)

        // shapeOnWidget takes precedence over shapeOnHeader. For example, with shapeOnWidget true
        // on an item that is not last, both bottom corner flags are false.
        val shapeInfo = if (headerUIParams.shapeOnWidget) {
            GBBackgroundShapeInfo(bottomLeft = widgetItem.isLastItem, bottomRight = widgetItem.isLastItem)
        } else if (headerUIParams.shapeOnHeader) {
            GBBackgroundShapeInfo()
        } else {
            GBBackgroundShapeInfo.asNoShape
        }

        // apply shape and border on the widget and cell backgrounds
        cell.manageWidgetShape(headerUIParams.mBackgroundShape, shapeInfo)
        cell.manageCellShape(headerUIParams.mBackgroundShape, shapeInfo)

        // The top and right edges depend on horizontal margins, and the bottom edge is drawn only
        // on the last item.
        cell.manageWidgetBorder(
            border = headerUIParams.widgetBorder,
            borderInfo =  GBBorderInfo(
                top = headerUIParams.hasHorizontalMargins(),
                right = headerUIParams.hasHorizontalMargins(),
                bottom = widgetItem.isLastItem,
            ))

        // The inner background view is cleared to color 0, and the color set below goes on the
        // cell itself.
        cell.cellBackgroundView.bgColor = 0

        val color = uiParams.mCellBackgroundColor
        // A cell color of 0 counts as unset. For example, a cell color of 0 with a widget color of
        // 0xFFFFFFFF gives the cell 0xFFFFFFFF.
        cell.bgColor = if (color == 0) uiParams.mWidgetBackgroundColor else color
    }
}

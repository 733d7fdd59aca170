/*
 * Provides a base for widget indicators whose cells are WidgetGrenadineCommonCell views, and
 * applies layout and decoration from GrenadineWidgetUIParams on each refresh. refreshCell first
 * runs the superclass refresh, then sets margins, paddings, shadow list info, background shape and
 * border, in that order. Three open hooks let subclasses opt out of margin, padding or
 * cell-spacing handling. refreshCell casts uiParameters to GrenadineWidgetUIParams and the view to
 * WidgetGrenadineCommonCell, so other types throw ClassCastException.
 */
package com.obvizo.v2.core.widgets

import android.view.View

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.background.data.GBBorderInfo
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.common.views.shadow.v2.data.ShadowListInfo
import com.obvizo.v2.core.data.models.GBMargin
import com.obvizo.v2.core.data.models.GBPadding
import com.obvizo.v2.core.widgets.common.views.WidgetGrenadineCommonCell

abstract class GBWidgetGrenadineIndicator(gbWidgetItem: GBWidgetItem) : WidgetBaseIndicator(gbWidgetItem) {

    //Methods
    open fun shouldManageWidgetMargin(): Boolean {
        return true
    }

    open fun shouldManageWidgetPadding(): Boolean {
        return true
    }

    open fun shouldManageCellSpacing(): Boolean {
        return true
    }

    /**
     * When the item skips bottom padding, the bottom falls back to cell spacing rather than zero.
     * For example, with cellSpacing 8 and bottom padding 16, a skipping item gets 8, or 0 if
     * shouldManageCellSpacing returns false. Left and right padding always pass through unchanged.
     */
    fun getWidgetPadding(uiParams: GrenadineWidgetUIParams): GBPadding {
        val cellSpacing = if (this.shouldManageCellSpacing()) {
            uiParams.cellSpacing
        } else {
            0
        }
        return GBPadding(
                uiParams.widgetPadding.paddingLeft,
                if (this.widgetItem.shouldApplyPaddingTop()) uiParams.widgetPadding.paddingTop else 0,
                uiParams.widgetPadding.paddingRight,
                if (this.widgetItem.shouldApplyPaddingBottom()) uiParams.widgetPadding.paddingBottom else cellSpacing)
    }

    /**
     * Unlike padding, a skipped top or bottom margin is simply zero, with no cell-spacing
     * fallback.
     */
    fun getWidgetMargin(uiParams: GrenadineWidgetUIParams): GBMargin {
        return GBMargin(
                uiParams.mMarginLeft,
                if (this.widgetItem.shouldApplyMarginTop()) uiParams.mMarginTop else 0,
                uiParams.mMarginRight,
                if (this.widgetItem.shouldApplyMarginBottom()) uiParams.mMarginBottom else 0)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<View>, uiParameters: CommonListCellBaseUIParameters) {
        val cell = gbRecyclerViewHolder.view as WidgetGrenadineCommonCell<*>
        cell.globalVirtualShadow = GBVirtualShadow.newInstance(uiParameters.mShadow, uiParameters.mBackgroundShape, 0)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: CommonListCellBaseUIParameters,
                             position: Int, viewType: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, viewType)
        val view = viewHolder.view

        val cellView = view as WidgetGrenadineCommonCell<*>

        if (this.shouldManageWidgetMargin()) {
            val margin = getWidgetMargin(uiParameters as GrenadineWidgetUIParams)
            cellView.setWidgetMargins(
                    margin.marginLeft,
                    margin.marginTop,
                    margin.marginRight,
                    margin.marginBottom
            )
        }

        if (this.shouldManageWidgetPadding()) {
            val padding = this.getWidgetPadding(uiParameters as GrenadineWidgetUIParams)
            cellView.setWidgetPaddings(
                    padding.paddingLeft,
                    padding.paddingTop,
                    padding.paddingRight,
                    padding.paddingBottom
            )
        }

        // When shadowOnWidget is off, null is assigned, which clears any shadow list info left on
        // the cell from an earlier refresh.
        val shadowListInfo = if ((uiParameters as GrenadineWidgetUIParams).shadowOnWidget) {
            ShadowListInfo(this.widgetItem.widgetId, this.widgetItem.isFirstItem, this.widgetItem.isLastItem)
        } else null
        cellView.globalShadowListInfo = shadowListInfo

        // The first item sets the first two flags and the last item sets the last two. A single
        // item that is both first and last gets all four true, and shapeOnWidget off gives all
        // four false.
        val backgroundShapeInfo = if (uiParameters.shapeOnWidget) {
            GBBackgroundShapeInfo(this.widgetItem.isFirstItem, this.widgetItem.isFirstItem,
                    this.widgetItem.isLastItem, this.widgetItem.isLastItem)
        } else GBBackgroundShapeInfo(false, false, false, false)
        cellView.manageWidgetShape(uiParameters.mBackgroundShape, backgroundShapeInfo)

        // The first and third flags follow hasHorizontalMargins, while the second and fourth
        // follow the item's first and last position. A middle item with no horizontal margins
        // therefore gets all four false.
        cellView.manageWidgetBorder(
                uiParameters.widgetBorder,
                GBBorderInfo(
                        uiParameters.hasHorizontalMargins(),
                        this.widgetItem.isFirstItem,
                        uiParameters.hasHorizontalMargins(),
                        this.widgetItem.isLastItem
                ))
    }
}

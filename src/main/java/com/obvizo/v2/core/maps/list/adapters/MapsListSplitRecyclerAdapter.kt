/*
 * Shows map items as a one-column linear list by wrapping each GBMaps in a split cell indicator
 * before it reaches the base adapter.
 */
package com.obvizo.v2.core.maps.list.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.list.indicators.MapsListSplitCellIndicator

class MapsListSplitRecyclerAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBMaps>(context, sectionId) {

    override fun getLayoutManagerType() = GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    override fun getGBColumnsCount() = 1

    override fun addListData(list: List<GBMaps>?, isPushedItem: Boolean) {
        // A null list passes through as null.
        addGBListIndicators(list?.map { MapsListSplitCellIndicator(it) }, isPushedItem)
    }
}

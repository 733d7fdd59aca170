/*
 * Feeds a horizontal, single-column RecyclerView with map cells that can loop as a carousel.
 * addListData wraps each map in a cell indicator and decides whether looping is on. getItemCount
 * then reports a multiplied count, and binding and view-type lookups fold positions back with
 * modulo. selectIndicator pushes one selected id into every cell and redraws.
 */
package com.obvizo.v2.core.maps.list.mapslider.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.list.mapslider.indicator.MapSliderListCellIndicator

class MapSliderListAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBMaps>(context, sectionId) {

    /**
     * Set only in addListData, to whether more than two indicators are held; true before any data
     * arrives.
     */
    public var carouselEnabled = true
        private set



    /**
     * A null list adds no indicators but still recomputes carouselEnabled.
     */
    public override fun addListData(mapElements: MutableList<GBMaps>?, addToEnd: Boolean) {
        val indicatorList: MutableList<GBRecyclerViewIndicator<*, *, *>> = ArrayList()
        mapElements?.let{
            for (mapdetailsElement in mapElements) {
                indicatorList.add(MapSliderListCellIndicator(mapdetailsElement))
            }
        }

        addGBListIndicators(indicatorList, addToEnd)

        //Disable carrousel items when there are two elements or fewer
        carouselEnabled = gbListRecycleViewIndicatores.size > 2
    }



    fun getCarrouselItemsCount(): Int {
        return if(carouselEnabled)
            // With 3 items and looping on, the count is 3000, and position 2005 binds item 2005 %
            // 3 = 2.
            gbItemsCount * 1000;
        else
            gbItemsCount;
    }

    public fun selectIndicator(position: Int) {
        // position indexes the indicator list directly; objectData must be a GBItem and every
        // indicator a MapSliderListCellIndicator, or the casts throw.
        val selectedItemId = (gbListRecycleViewIndicatores[position].objectData as GBItem).id

        for (indicator in gbListRecycleViewIndicatores){
            (indicator as MapSliderListCellIndicator).selectedItemId = selectedItemId
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Reporting 0 when empty means no positions are bound, so the modulo by gbItemsCount never
        // divides by zero.
        return if(gbItemsCount > 0)
            getCarrouselItemsCount()
        else
            0
    }

    override fun onBindViewHolder(viewHolder: GBRecyclerViewHolder<*>, position: Int) {
        //using modulo to loop the contained items
        super.onBindViewHolder(viewHolder, position % gbItemsCount)
    }

    override fun getItemViewType(position: Int): Int {
        //using modulo to loop the contained items
        return super.getItemViewType(position % gbItemsCount)
    }

    override fun getLayoutManagerType(): GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType {
        return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getAdapterConfigs(): GBBaseAdapterConfigs {
        return GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.HORIZONTAL).build()
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }
}

/*
 * Binds one GBMaps point to a MapsListSplitCell card of the map's slider. initCell applies the
 * section's look, and refreshCell fills in the title, the address and the thumb on each bind, then
 * sets the card's opacity by comparing the point's id with selectedItemId.
 */
package com.obvizo.v2.core.maps.list.mapslider.indicator

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.list.views.MapsListSplitCell

/**
 * A card of the map's slider (MapSliderListAdapter): the point's thumb, title and address; the selected point's card
 * stands out, the others are faded
 */
class MapSliderListCellIndicator(item: GBMaps) : GBRecyclerViewIndicator<MapsListSplitCell, GBMaps, MapsListSplitCell.MapsListSplitCellUIParams>(item) {

    /**
     * The id of the point selected in the slider
     */
    var selectedItemId = ""

    override fun getViewCell(context: Context, parent: ViewGroup) = MapsListSplitCell(context)

    override fun getUIParameters(sectionId: String): MapsListSplitCell.MapsListSplitCellUIParams =
        MapsListSplitCell.MapsListSplitCellUIParams().generateParameters(sectionId)

    /**
     * Only the section's look is applied here; the point's own data is set in refreshCell.
     */
    override fun initCell(holder: GBRecyclerViewHolder<MapsListSplitCell>, uiParameters: MapsListSplitCell.MapsListSplitCellUIParams) {
        holder.view.initUI(uiParameters)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<MapsListSplitCell>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: MapsListSplitCell.MapsListSplitCellUIParams, position: Int, viewType: Int) {
        val view = holder.view
        view.itemTitleView.configurePremiumItem(objectData.title)
        // The location icon is tinted with the text font's color, so it matches the address text
        // beside it.
        view.address.configureCustomItem(22, UiUtils.generateSettingsColoredIconBitmap("location", uiParameters.mTextFont.color), objectData.address)
        DataManager.instance().loadItemImage(objectData.largeThumbnailByDensity, view.icon, uiParameters.mDefaultBitmap)
        // Only the card whose id equals selectedItemId is fully opaque, and every other card is
        // drawn at 0.6 alpha. The value is read at bind time, so changing selectedItemId restyles
        // a card only when it is bound again.
        view.alpha = if (objectData.id == selectedItemId) 1f else 0.6f
    }
}

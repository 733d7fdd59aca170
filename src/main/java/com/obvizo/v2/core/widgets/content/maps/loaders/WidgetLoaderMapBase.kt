package com.obvizo.v2.core.widgets.content.maps.loaders

import android.content.Context
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent

/**
 * A map widget: shows the places of its source section nearest the device first (in the feed's order when the location is unknown)
 */
abstract class WidgetLoaderMapBase(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) :
    WidgetLoaderContent(context, widgetId, listener) {

    override fun itemsRetrieved(container: IDataManager.ItemsContainer) {
        createGBWidgetItemsFromDataList(container.items.filterIsInstance<GBMaps>().sortedWith(GBMaps.DistanceComparator()))
    }
}

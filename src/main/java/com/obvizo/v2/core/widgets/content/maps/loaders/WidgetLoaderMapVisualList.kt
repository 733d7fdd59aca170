/*
 * Turns loaded content into full-width map rows for a widget. It keeps at most mNbItems entries,
 * turns each GBMaps entry into a GBWidgetMap whose edge spacing depends on its position and on the
 * header setting, and makes each row open a map detail screen. Each rebuild replaces mWidgetItems
 * and then calls notifyDataRefreshed.
 */
package com.obvizo.v2.core.widgets.content.maps.loaders

import android.content.Context
import android.view.View

import com.obvizo.v2.R
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.maps.data.GBWidgetMap

import kotlin.math.min

class WidgetLoaderMapVisualList(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderMapBase(context, widgetId, listener) {

    override fun getHeaderType(): Int {
        return 98
    }

    override fun applyTopBorderToHeader(): Boolean {
        return true
    }

    /**
     * Keeps at most mNbItems entries: with 10 items and mNbItems 4, only the first 4 are used, and
     * with 2 items, both are used.
     */
    override fun createGBWidgetItemsFromDataList(data: List<GBItem>?) {
        val data = ArrayList(data!!.subList(0, min(data.size, this.mNbItems)))
        val gbsettingsWidgetsHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)
        // Clearing first makes a repeated call replace the rows rather than append to them.
        mWidgetItems.clear()
        for (i in data.indices) {
            if (data[i] is GBMaps) {
                // Entries that are not GBMaps are skipped, but index i still counts them, so the
                // first and last flags follow positions in the trimmed list. Top margin and
                // first-item status apply only when no header is shown above the rows.
                mWidgetItems.add(GBWidgetMap.Builder(mWidgetId, 96)
                        .setPlace(data[i] as GBMaps)
                        .setSpanWidth(1f)
                        .setId(data[i].id)
                        .setIsFirstItem(i == 0 && !gbsettingsWidgetsHeaderEnabled)
                        .setIsLastItem(i == data.size - 1)
                        .setShoulApplyMarginTop(i == 0 && !gbsettingsWidgetsHeaderEnabled)
                        .setShoulApplyMarginBottom(i == data.size - 1)
                        .setShouldApplyPaddingTop(i == 0)
                        .setShouldApplyPaddingBottom(i == data.size - 1)
                        .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .setClickListener { v: View? ->
                            startActivityWithAnim(NavigationAndDetailsFactory.createMapDetailIntent(
                                    mParentSectionWidgetId,
                                    data,
                                    i,
                                    mContext),
                                    R.anim.activity_forward_enter_lateral_animation,
                                    R.anim.activity_forward_exit_lateral_animation)
                        }
                        .build())
            }
        }
        // Runs once, after every row has been rebuilt.
        notifyDataRefreshed()
    }
}

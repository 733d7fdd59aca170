/*
 * Loading replaces the about widget's rows with one item of type 112, which the widgets adapter
 * maps to the about text cell, then notifies the listener.
 */
package com.obvizo.v2.core.widgets.about.loaders

import android.content.Context
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetsSettings

/**
 * The about widget: one cell showing the texts and button of its settings
 */
class WidgetLoaderAboutText(context: Context, widgetId: String, listener: WidgetLoaderListener) : WidgetLoader(context, widgetId, listener) {

    override fun loadWidget() {
        // With the header enabled, this row is not marked first and gets no top margin.
        val isHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)
        // Cleared first so a reload leaves exactly one row.
        mWidgetItems.clear()
        mWidgetItems.add(GBWidgetItem.Builder(mWidgetId, 112)
            .setId("${mWidgetId}_ABOUT")
            .setParentWidgetSectionId(mParentSectionWidgetId)
            .setIsFirstItem(!isHeaderEnabled)
            .setIsLastItem(true)
            .setShoulApplyMarginTop(!isHeaderEnabled)
            .setShoulApplyMarginBottom(true)
            .setShouldApplyPaddingTop(true)
            .setShouldApplyPaddingBottom(true)
            .build())
        notifyDataRefreshed()
    }
}

/*
 * Adapts the root menu's element indicators to the shared recycler adapter base. Rows are laid out
 * as a one-column linear list, and incoming indicators go straight into the base's indicator list.
 */
package com.obvizo.v2.core.roots.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import android.view.View;

import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem;
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator;
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters;

import java.util.List;

/**
 * Adapter of a root menu's list: its rows are the indicators of the menu's elements
 */
public class TabBarMenuRecyclerAdapter extends GBBaseRecyclerAdapter<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>> {

    public TabBarMenuRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs, String sectionId) {
        super(context, adapterConfigs, sectionId);
    }

    @Override
    public void addListData(List<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>> listData, boolean append) {
        // The append flag passes through as is. The element indicator's static view calls this
        // with a one-element list and append set to true.
        addGBListIndicators(listData, append);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        // One column, matching the linear layout above.
        return 1;
    }
}

package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.List;

/**
 * A widget showing the first items of its source section's feed: as many as its settings say (nbItems)
 */
public abstract class WidgetLoaderContent extends WidgetLoader implements IDataManager.ItemsListener {

    protected int mNbItems;

    public WidgetLoaderContent(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
        mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(widgetId);
    }

    /**
     * Makes the widget's rows from the items of its source section, then calls notifyDataRefreshed()
     */
    public abstract void createGBWidgetItemsFromDataList(List<GBItem> itemsList);

    @Override
    public void loadWidget() {
        DataManager.instance().getItems(mParentSectionWidgetId, 0, true, this);
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        createGBWidgetItemsFromDataList(container.getItems());
    }

    @Override
    public void itemsRequestFailed() {
        mWidgetItems.clear();
        notifyDataRefreshed();
    }
}

package com.obvizo.v2.core.widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget's carousel: one row of the home list that scrolls its items sideways (GBWidgetBannerIndicator)
 */
public class GBWidgetBannerItem extends GBWidgetItem {

    private List<GBWidgetItem> mWidgetItemsList = new ArrayList<>();
    private int mWidgetHeight;

    protected GBWidgetBannerItem(String widgetId, int type) {
        super(widgetId, type);
    }

    public List<GBWidgetItem> getWidgetItemsList() {
        return mWidgetItemsList;
    }

    /**
     * Height of the carousel in pixels, 0 to wrap its cells
     */
    public int getWidgetHeight() {
        return mWidgetHeight;
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String widgetId, int type) {
            super(new GBWidgetBannerItem(widgetId, type));
        }

        public Builder setWidgetItemsList(List<GBWidgetItem> widgetItemsList) {
            ((GBWidgetBannerItem) mItem).mWidgetItemsList = widgetItemsList;
            return this;
        }

        public Builder setWidgetHeight(int widgetHeight) {
            ((GBWidgetBannerItem) mItem).mWidgetHeight = widgetHeight;
            return this;
        }
    }
}

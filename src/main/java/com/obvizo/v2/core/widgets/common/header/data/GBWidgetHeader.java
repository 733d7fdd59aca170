package com.obvizo.v2.core.widgets.common.header.data;

import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * The header of a widget: its title and its "See all" button (the click listener opens the widget's source section)
 */
public class GBWidgetHeader extends GBWidgetItem {

    private String mTitle;

    protected GBWidgetHeader(String widgetId, int type) {
        super(widgetId, type);
    }

    public String getTitle() {
        return mTitle;
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String widgetId, int type) {
            super(new GBWidgetHeader(widgetId, type));
        }

        public Builder setTitle(String title) {
            ((GBWidgetHeader) mItem).mTitle = title;
            return this;
        }
    }
}

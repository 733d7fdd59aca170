/*
 * A map widget's row: the widget item plus the place it shows, set through the builder.
 */
package com.obvizo.v2.core.widgets.content.maps.data;

import com.obvizo.v2.core.data.models.content.GBMaps;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * A place shown by a map widget
 */
public class GBWidgetMap extends GBWidgetItem {

    private GBMaps mPlace;

    protected GBWidgetMap(String widgetId, int type) {
        super(widgetId, type);
    }

    public GBMaps getPlace() {
        return mPlace;
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String widgetId, int type) {
            super(new GBWidgetMap(widgetId, type));
        }

        /**
         * The cast holds since the constructor above created a GBWidgetMap; a place never set
         * stays null.
         */
        public Builder setPlace(GBMaps place) {
            ((GBWidgetMap) mItem).mPlace = place;
            return this;
        }
    }
}

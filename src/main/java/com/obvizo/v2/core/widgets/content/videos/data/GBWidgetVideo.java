/*
 * A video widget's row: the widget item plus the video it shows, set through the builder.
 */
package com.obvizo.v2.core.widgets.content.videos.data;

import com.obvizo.v2.core.data.models.content.GBVideo;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * A video shown by a video widget
 */
public class GBWidgetVideo extends GBWidgetItem {

    private GBVideo mVideo;

    protected GBWidgetVideo(String widgetId, int type) {
        super(widgetId, type);
    }

    public GBVideo getVideo() {
        return mVideo;
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String widgetId, int type) {
            super(new GBWidgetVideo(widgetId, type));
        }

        /**
         * The cast holds because the constructor above built a GBWidgetVideo; without this call
         * the video stays null.
         */
        public Builder setVideo(GBVideo video) {
            ((GBWidgetVideo) mItem).mVideo = video;
            return this;
        }
    }
}

/*
 * A podcast widget's row, holding one sound and a playlist, both set through the builder.
 */
package com.obvizo.v2.core.widgets.content.podcast.data;

import com.obvizo.v2.core.common.music.PlayerSound;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.widgets.GBWidgetItem;

import java.util.ArrayList;

/**
 * A sound shown by a podcast widget, with the widget's playlist that its play button starts
 */
public class GBWidgetPodcast extends GBWidgetItem {

    private GBSound mGbSound;
    /**
     * Starts empty, so getPlaylist returns a list and not null when setPlaylist is never called;
     * setPlaylist stores the caller's list reference in its place.
     */
    private ArrayList<PlayerSound> mPlaylist = new ArrayList<>();

    protected GBWidgetPodcast(String widgetId, int type) {
        super(widgetId, type);
    }

    public GBSound getGbSound() {
        return mGbSound;
    }

    public ArrayList<PlayerSound> getPlaylist() {
        return mPlaylist;
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String widgetId, int type) {
            super(new GBWidgetPodcast(widgetId, type));
        }

        public Builder setGBSound(GBSound sound) {
            ((GBWidgetPodcast) mItem).mGbSound = sound;
            return this;
        }

        /**
         * Passing null here makes getPlaylist return null.
         */
        public Builder setPlaylist(ArrayList<PlayerSound> playlist) {
            ((GBWidgetPodcast) mItem).mPlaylist = playlist;
            return this;
        }
    }
}

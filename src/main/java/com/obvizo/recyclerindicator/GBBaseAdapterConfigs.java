package com.obvizo.recyclerindicator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Configuration of a GBBaseRecyclerAdapter: the orientation of the layout manager the list uses
 */
public class GBBaseAdapterConfigs {

    private final int mLayoutManagerOrientation;

    private GBBaseAdapterConfigs(Builder builder) {
        mLayoutManagerOrientation = builder.mLayoutManagerOrientation;
    }

    /**
     * @return RecyclerView.VERTICAL (default) or RecyclerView.HORIZONTAL
     */
    public int getLayoutManagerOrientation() {
        return mLayoutManagerOrientation;
    }

    public static class Builder {
        private int mLayoutManagerOrientation = RecyclerView.VERTICAL;

        public Builder setLayoutManagerOrientation(int orientation) {
            mLayoutManagerOrientation = orientation;
            return this;
        }

        public GBBaseAdapterConfigs build() {
            return new GBBaseAdapterConfigs(this);
        }
    }
}

package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Describes one row of a GBBaseRecyclerAdapter: the data it shows, how its cell is built, initialized and refreshed.
 * Indicators of the same class share their view type, so their cells are recycled between them.
 *
 * @param <V> the cell
 * @param <T> the data shown
 * @param <P> the UI parameters the cell is drawn with
 */
public abstract class GBRecyclerViewIndicator<V extends View, T, P> {

    private final T mObjectData;

    public GBRecyclerViewIndicator(T objectData) {
        mObjectData = objectData;
    }

    /**
     * @return the data shown by this row
     */
    public T getObjectData() {
        return mObjectData;
    }

    /**
     * Builds a new cell
     */
    public abstract V getViewCell(Context context, ViewGroup parent);

    /**
     * Generates the UI parameters of the cells of this indicator
     */
    public abstract P getUIParameters(String sectionId);

    /**
     * Called once when the cell is created
     */
    public abstract void initCell(GBRecyclerViewHolder<V> holder, P uiParameters);

    /**
     * Called each time the cell shows this indicator's data
     *
     * @param position position of the row in the adapter
     * @param viewType view type of the row
     */
    public abstract void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter<?> adapter, P uiParameters, int position, int viewType);
}

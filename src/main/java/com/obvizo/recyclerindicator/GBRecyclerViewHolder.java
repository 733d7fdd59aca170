package com.obvizo.recyclerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a cell built by a GBRecyclerViewIndicator
 */
public class GBRecyclerViewHolder<V extends View> extends RecyclerView.ViewHolder {

    private final V mView;

    public GBRecyclerViewHolder(V view) {
        super(view);
        mView = view;
    }

    /**
     * @return the cell
     */
    public V getView() {
        return mView;
    }
}

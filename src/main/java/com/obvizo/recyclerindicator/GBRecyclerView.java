/*
 * A RecyclerView that takes its layout from a GBBaseRecyclerAdapter. setGBAdapter reads the
 * adapter's layout type, orientation and column count, installs a matching layout manager, and
 * then attaches the adapter. The three constructors only pass their arguments to RecyclerView.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView showing a GBBaseRecyclerAdapter with the layout manager the adapter asks for
 */
public class GBRecyclerView extends RecyclerView {

    public GBRecyclerView(Context context) {
        super(context);
    }

    public GBRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GBRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Installs a LinearLayoutManager (a GridLayoutManager for GRID_LAYOUT) in the adapter's orientation, then the adapter
     */
    public void setGBAdapter(GBBaseRecyclerAdapter<?> adapter) {
        int orientation = adapter.getAdapterConfigs().getLayoutManagerOrientation();
        // Any type other than GRID_LAYOUT gives a linear list. A VERTICAL grid with 3 columns lays
        // out its cells three to a row.
        if (adapter.getLayoutManagerType() == GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.GRID_LAYOUT) {
            setLayoutManager(new GridLayoutManager(getContext(), adapter.getGBColumnsCount(), orientation, false));
        } else {
            setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
        }
        // The layout manager is set before the adapter, so the rows are laid out by that manager
        // from the start.
        setAdapter(adapter);
    }
}

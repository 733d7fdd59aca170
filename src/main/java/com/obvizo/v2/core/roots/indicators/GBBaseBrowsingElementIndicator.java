/*
 * Base of the root menu element indicators, used both as a row of a recycler list and as a
 * standalone view. It keeps the element's browsing mode, its selected state and the menu's click
 * listener, and refreshCell applies the selection and wires the listener. getStaticView builds a
 * cell outside any list by wrapping this indicator in a one-row adapter. Later refreshStaticView
 * calls redraw that cell through the same refreshCell path.
 */
package com.obvizo.v2.core.roots.indicators;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.roots.BrowsingSettings;
import com.obvizo.v2.core.roots.adapters.TabBarMenuRecyclerAdapter;
import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem;
import com.obvizo.v2.core.roots.views.AbsRootMenuView;

import java.util.Collections;

/**
 * Indicator of a root menu element: shown as a cell of the menu's list, or as a static view (tab bar)
 */
public abstract class GBBaseBrowsingElementIndicator<V extends View, T extends GBBaseBrowsingElementItem, P extends GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters>
        extends GBRecyclerViewIndicator<V, T, P> {

    public abstract static class AbsBrowsingIndicatorUIParameters {
    }

    /**
     * Fixed at construction. Every UI parameter lookup uses it, whatever section id the list
     * passes.
     */
    private final BrowsingSettings.GBBrowsingModeType mBrowsingModeType;
    private boolean mIsSelectedItem = false;
    private boolean mIsTheLastInTheGroup = false;
    private AbsRootMenuView.OnElementIndicatorClickListener mClickListener;

    private GBRecyclerViewHolder<V> mStaticViewHolder;
    private GBBaseRecyclerAdapter<?> mStaticViewAdapter;

    public GBBaseBrowsingElementIndicator(T item, BrowsingSettings.GBBrowsingModeType browsingModeType) {
        super(item);
        mBrowsingModeType = browsingModeType;
    }

    public abstract P getUIParameters(BrowsingSettings.GBBrowsingModeType type);

    @Override
    public P getUIParameters(String sectionId) {
        return getUIParameters(mBrowsingModeType);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter<?> adapter, P uiParams, int position, int totalCount) {
        // The subclass shown calls this first, then returns on a null view itself.
        if (holder == null) return;
        holder.getView().setSelected(mIsSelectedItem);
        // The listener is read at tap time, so one set after the refresh still receives the tap.
        // With no listener set, taps do nothing.
        holder.getView().setOnClickListener(v -> {
            if (mClickListener != null) mClickListener.onElementIndicatorClick(getObjectData());
        });
    }

    /**
     * The view of this element outside of a list (the tab bar adds it to its container)
     */
    public View getStaticView(Context context) {
        FrameLayout parent = new FrameLayout(context);
        mStaticViewHolder = new GBRecyclerViewHolder<>(getViewCell(context, parent));
        // A one-row adapter with default configs and an empty section id. It is kept so that
        // refreshCell gets an adapter for position 0 of 1.
        TabBarMenuRecyclerAdapter adapter = new TabBarMenuRecyclerAdapter(context, new GBBaseAdapterConfigs.Builder().build(), "");
        adapter.addListData(Collections.singletonList(asElementIndicator(this)), true);
        mStaticViewAdapter = adapter;
        // Runs init and then refresh, the same order a list applies to a new row.
        initCell(mStaticViewHolder, getUIParameters(mBrowsingModeType));
        refreshStaticView();
        return mStaticViewHolder.getView();
    }

    /**
     * Any element indicator, as the menus hold them
     */
    @SuppressWarnings("unchecked")
    public static GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters> asElementIndicator(GBBaseBrowsingElementIndicator<?, ?, ?> indicator) {
        // An unchecked cast that lets menus hold indicators of any view, item and parameter types
        // in one list. Because Java erases the generic types, the cast itself cannot fail at
        // runtime.
        return (GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>) indicator;
    }

    /**
     * Redraws the static view (selection changes) if this element has one
     */
    public void refreshStaticView() {
        // An indicator that was never asked for a static view has nothing to redraw.
        if (mStaticViewHolder != null) {
            refreshCell(mStaticViewHolder, mStaticViewAdapter, getUIParameters(mBrowsingModeType), 0, 1);
        }
    }

    public boolean isSelectedItem() {
        return mIsSelectedItem;
    }

    public void setSelectedItem(boolean selected) {
        mIsSelectedItem = selected;
    }

    public void setTheLastInTheGroup(boolean isTheLast) {
        mIsTheLastInTheGroup = isTheLast;
    }

    public void setOnElementClickListener(AbsRootMenuView.OnElementIndicatorClickListener listener) {
        mClickListener = listener;
    }
}

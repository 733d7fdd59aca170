package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing a list of GBRecyclerViewIndicator: each row's cell is built, initialized and refreshed by its indicator
 *
 * @param <T> type of the data the subclass turns into indicators (addListData)
 */
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder<?>> {

    public enum GBRecyclerLayoutManagerType {
        LINEAR_LAYOUT, GRID_LAYOUT
    }

    /**
     * Receives the clicks on the rows
     */
    public interface OnItemClickListener {
        void onItemClick(View view, GBRecyclerViewIndicator<?, ?, ?> indicator, int position);
    }

    protected Context mContext;
    protected String mSectionId;

    private final GBBaseAdapterConfigs mAdapterConfigs;
    private final List<GBRecyclerViewIndicator<?, ?, ?>> mIndicators = new ArrayList<>();
    // View type = index in these lists: the indicator class, and the indicator a new cell of that type is built by
    private final List<Class<?>> mViewTypeClasses = new ArrayList<>();
    private final List<GBRecyclerViewIndicator<?, ?, ?>> mViewTypeIndicators = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public GBBaseRecyclerAdapter(Context context, String sectionId) {
        this(context, new GBBaseAdapterConfigs.Builder().build(), sectionId);
    }

    public GBBaseRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs, String sectionId) {
        mContext = context;
        mAdapterConfigs = adapterConfigs;
        mSectionId = sectionId;
    }

    /**
     * Turns the data into indicators and adds them (addGBListIndicators)
     *
     * @param append true to add them after the current rows, false to replace the rows
     */
    public abstract void addListData(List<T> listData, boolean append);

    public abstract GBRecyclerLayoutManagerType getLayoutManagerType();

    /**
     * Number of columns of a GRID_LAYOUT
     */
    public abstract int getGBColumnsCount();

    public GBBaseAdapterConfigs getAdapterConfigs() {
        return mAdapterConfigs;
    }

    /**
     * @param append true to add the indicators after the current rows, false to replace the rows
     */
    public void addGBListIndicators(List<? extends GBRecyclerViewIndicator<?, ?, ?>> indicators, boolean append) {
        if (!append) {
            mIndicators.clear();
        }
        if (indicators != null) {
            mIndicators.addAll(indicators);
        }
        notifyDataSetChanged();
    }

    public List<GBRecyclerViewIndicator<?, ?, ?>> getGBListRecycleViewIndicatores() {
        return mIndicators;
    }

    public GBRecyclerViewIndicator<?, ?, ?> getGBRecycleViewIndicator(int position) {
        return mIndicators.get(position);
    }

    public int getGBItemsCount() {
        return mIndicators.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return getGBItemsCount();
    }

    @Override
    public int getItemViewType(int position) {
        GBRecyclerViewIndicator<?, ?, ?> indicator = getGBRecycleViewIndicator(position);
        int viewType = mViewTypeClasses.indexOf(indicator.getClass());
        if (viewType < 0) {
            viewType = mViewTypeClasses.size();
            mViewTypeClasses.add(indicator.getClass());
            mViewTypeIndicators.add(indicator);
        } else {
            // The RecyclerView asks the type of a position right before creating its cell
            mViewTypeIndicators.set(viewType, indicator);
        }
        return viewType;
    }

    @NonNull
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public GBRecyclerViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GBRecyclerViewIndicator indicator = mViewTypeIndicators.get(viewType);
        GBRecyclerViewHolder holder = new GBRecyclerViewHolder<>(indicator.getViewCell(mContext, parent));
        indicator.initCell(holder, indicator.getUIParameters(mSectionId));
        return holder;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void onBindViewHolder(@NonNull GBRecyclerViewHolder<?> holder, int position) {
        GBRecyclerViewIndicator indicator = getGBRecycleViewIndicator(position);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(v, indicator, position));
        }
        indicator.refreshCell(holder, this, indicator.getUIParameters(mSectionId), position, holder.getItemViewType());
    }
}

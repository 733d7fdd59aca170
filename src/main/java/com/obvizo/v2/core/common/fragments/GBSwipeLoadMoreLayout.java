package com.obvizo.v2.core.common.fragments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout around a list, that also asks for more items when the user scrolls near the end of the list
 */
public class GBSwipeLoadMoreLayout extends SwipeRefreshLayout {

    /**
     * Told when the list is scrolled near its end
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private RecyclerView mRecyclerView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoadMoreEnabled = true;
    private int mRemainItemsUntilLoadMore;
    private int mBottomPadding;
    private int mBottomInset;

    public GBSwipeLoadMoreLayout(@NonNull Context context) {
        super(context);
    }

    public GBSwipeLoadMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list this layout watches: the listener is told when its last visible row is less than remainItems rows from its end
     */
    public void setRecyclerView(RecyclerView recyclerView, int remainItems, OnLoadMoreListener listener) {
        mRecyclerView = recyclerView;
        mRemainItemsUntilLoadMore = remainItems;
        mOnLoadMoreListener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (mLoadMoreEnabled && isNearEnd()) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean isNearEnd() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        return itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - 1 - mRemainItemsUntilLoadMore;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * The list's padding (the section's margins); the bottom one is added to the bottom inset
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        mBottomPadding = bottom;
        mRecyclerView.setPadding(left, top, right, mBottomPadding + mBottomInset);
    }

    /**
     * The height covered at the bottom of the screen: the end of the list scrolls above it
     */
    public void setmBottomInset(int bottomInset) {
        mBottomInset = bottomInset;
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), mBottomPadding + mBottomInset);
    }
}

package com.obvizo.v2.core.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.ui.DimensionsKt;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;

/**
 * List of a section's (or subsection's) items loaded page by page from its feed: the first page when shown or pulled
 * to refresh, the next one when the user scrolls near the end of the list
 */
public abstract class AbsAutomaticLoadMoreListFragment extends Fragment implements IDataManager.ItemsListener {

    private static final String ARG_SECTION_ID = "section_id";
    private static final String ARG_SUBSECTION_INDEX = "subsection_index";

    protected String mSectionId;
    protected int mSubsectionIndex;
    protected GBSwipeLoadMoreLayout mSwipeLayout;
    protected GBRecyclerView mRecyclerView;

    private GBBaseRecyclerAdapter<?> mRecyclerAdapter;
    private final ArrayList<GBItem> mItemsList = new ArrayList<>();
    private boolean mIsLoading;
    private boolean mHasMoreItems;

    /**
     * The adapter showing the items of the section
     */
    protected abstract GBBaseRecyclerAdapter<?> generateAdapter(Context context, String sectionId);

    /**
     * A tap on the row of an item
     */
    protected abstract void processOnCellClick(View view, GBRecyclerViewIndicator<?, ?, ?> indicator, int position);

    /**
     * Sets the fragment's arguments: the section and the subsection (0: the whole section) it lists
     */
    public void createBundle(String sectionId, int subsectionIndex) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_ID, sectionId);
        bundle.putInt(ARG_SUBSECTION_INDEX, subsectionIndex);
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionId = requireArguments().getString(ARG_SECTION_ID);
        mSubsectionIndex = requireArguments().getInt(ARG_SUBSECTION_INDEX);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.abs_automatic_load_more_list_fragment, container, false);
        view.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        mSwipeLayout = view.findViewById(R.id.list_swipe_layout);
        mRecyclerView = view.findViewById(R.id.list_recycler_view);

        mRecyclerAdapter = generateAdapter(requireContext(), mSectionId);
        mRecyclerAdapter.setOnItemClickListener(this::processOnCellClick);
        mRecyclerView.setGBAdapter(mRecyclerAdapter);
        addItemsToAdapter(mItemsList, false);

        mSwipeLayout.setRecyclerView(mRecyclerView, remainItemsUntilLoadMore(), this::loadMoreItems);
        mSwipeLayout.setOnRefreshListener(() -> loadItems(true));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), state -> onChangedBottomInset());
        if (mItemsList.isEmpty()) {
            loadItems(true);
        }
    }

    /**
     * Keeps the section's margins around the list (the list scrolls through them); in dp unless inPixels
     */
    public void setTemplateMargins(int left, int top, int right, int bottom, boolean inPixels) {
        if (inPixels) {
            mSwipeLayout.setContentPadding(left, top, right, bottom);
        } else {
            mSwipeLayout.setContentPadding(DimensionsKt.getPx(left), DimensionsKt.getPx(top), DimensionsKt.getPx(right), DimensionsKt.getPx(bottom));
        }
    }

    /**
     * What covers the bottom of the screen (the root's floating tab bar...) changed: the end of the list stays above it
     */
    protected void onChangedBottomInset() {
        mSwipeLayout.setmBottomInset(InsetsManager.INSTANCE.getInsetValue(mSectionId, true, false, true, true));
    }

    /**
     * How close to the end of the list (in rows) the next page is asked
     */
    protected int remainItemsUntilLoadMore() {
        return 3;
    }

    public void recyclerViewScrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    private void loadMoreItems() {
        if (mHasMoreItems) {
            loadItems(false);
        }
    }

    /**
     * Asks the first page (reload) or the next one, unless a page is being loaded
     */
    private void loadItems(boolean reload) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        DataManager.instance().getItems(mSectionId, mSubsectionIndex, reload, this);
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        mIsLoading = false;
        mHasMoreItems = container.hasMoreItems();
        if (container.isFirstPage()) {
            mItemsList.clear();
        }
        mItemsList.addAll(container.getItems());
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
            addItemsToAdapter(container.getItems(), !container.isFirstPage());
        }
    }

    @Override
    public void itemsRequestFailed() {
        mIsLoading = false;
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void addItemsToAdapter(ArrayList<GBItem> items, boolean append) {
        ((GBBaseRecyclerAdapter) mRecyclerAdapter).addListData(items, append);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSwipeLayout = null;
        mRecyclerView = null;
    }

    public ArrayList<GBItem> getmItemsList() {
        return mItemsList;
    }

    public GBBaseRecyclerAdapter<?> getRecyclerAdapter() {
        return mRecyclerAdapter;
    }

    public GBSwipeLoadMoreLayout getSwipeLayout() {
        return mSwipeLayout;
    }

    public GBRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public int getSubsectionIndex() {
        return mSubsectionIndex;
    }
}

package com.obvizo.v2.core.common.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by a detail screen and its pages: the page shown, how far its content is scrolled (the screen drags the
 * page away only from the top of its content) and how far the page is being dragged
 */
public class DetailsViewModel extends ViewModel {

    /**
     * Where a page's content is scrolled to
     */
    public static class ScrollState {
        private final boolean mOnTop;

        public ScrollState(boolean onTop) {
            mOnTop = onTop;
        }

        public boolean isOnTop() {
            return mOnTop;
        }
    }

    /**
     * A drag of the page: its vertical translation (0 when not dragged)
     */
    public static class DragType {
        private final float mTranslationY;

        public DragType(float translationY) {
            mTranslationY = translationY;
        }

        public float getTranslationY() {
            return mTranslationY;
        }
    }

    private final MutableLiveData<Integer> mSelectedItemIndex = new MutableLiveData<>();
    private final MutableLiveData<DragType> mDragType = new MutableLiveData<>(new DragType(0f));
    private ScrollState mScrollState = new ScrollState(true);

    public LiveData<Integer> getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    public void setSelectedItemIndex(int index) {
        mSelectedItemIndex.setValue(index);
    }

    public ScrollState getScrollState() {
        return mScrollState;
    }

    public void setScrollState(ScrollState scrollState) {
        mScrollState = scrollState;
    }

    public LiveData<DragType> getDragType() {
        return mDragType;
    }

    public void setDragType(DragType dragType) {
        mDragType.setValue(dragType);
    }
}

package com.obvizo.v2.core.data.content;

import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;

/** The callbacks and results of DataManager's requests, handed back on the main thread. */
public interface IDataManager {

    /** A photo saved to a local file by DataManager.getItemPhoto: its id (or URL) and the file's absolute path. */
    interface ImageListener {
        void imageRetrieved(String imgUrl, String absoluteUrl);
    }

    /** The pages of a section's feed asked with DataManager.getItems. */
    interface ItemsListener {
        void itemsRetrieved(ItemsContainer container);

        void itemsRequestFailed();
    }

    /** One page of a feed: its items, whether more pages follow, and whether it is the feed's first page. */
    class ItemsContainer {
        private final ArrayList<GBItem> mItems;
        private final boolean mHasMoreItems;
        private final boolean mFirstPage;

        public ItemsContainer(ArrayList<GBItem> items, boolean hasMoreItems, boolean firstPage) {
            mItems = items;
            mHasMoreItems = hasMoreItems;
            mFirstPage = firstPage;
        }

        public ArrayList<GBItem> getItems() {
            return mItems;
        }

        public boolean hasMoreItems() {
            return mHasMoreItems;
        }

        public boolean isFirstPage() {
            return mFirstPage;
        }
    }
}

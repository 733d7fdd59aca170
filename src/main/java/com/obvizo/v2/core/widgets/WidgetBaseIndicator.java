package com.obvizo.v2.core.widgets;

import android.view.View;

import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.comments.list.activities.CommentsListActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.FavoritesManager;
import com.obvizo.v2.core.data.models.content.GBItem;

/**
 * Shows a row of the home section's list (a GBWidgetItem); a tap on the row does what its item says
 */
public abstract class WidgetBaseIndicator extends GBRecyclerViewIndicator<View, GBWidgetItem, CommonListCellBaseUIParameters> {

    public WidgetBaseIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    public GBWidgetItem getWidgetItem() {
        return super.getObjectData();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters,
                            int position, int viewType) {
        holder.itemView.setOnClickListener(getWidgetItem().getClickListener());
    }

    /**
     * The comment button of an item's toolbar: opens the item's comments
     */
    public void favoriteCommentAction(CommonGrenadineListToolbar toolbar, CommonListCellBaseUIParameters uiParameters, GBItem item) {
        CommentsListActivity.startActivity(toolbar.getContext(), item, uiParameters.mSectionId);
    }

    /**
     * Keeps the bookmark button of an item's toolbar in step with the item's bookmark, changed here or elsewhere
     */
    public Observer<FavoritesManager.FavoriteUpdate> favoriteUpdateObserver(CommonGrenadineListToolbar toolbar, GBItem item) {
        return update -> toolbar.setFavoriteSelected(DataManager.instance().isFavorite(item));
    }
}

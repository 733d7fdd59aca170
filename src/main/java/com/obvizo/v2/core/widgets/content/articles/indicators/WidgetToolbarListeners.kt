package com.obvizo.v2.core.widgets.content.articles.indicators

import androidx.lifecycle.Observer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.widgets.WidgetBaseIndicator

/**
 * The comment button of a widget cell's toolbar: opens the item's comments
 */
class CommentListener(
    private val toolbar: CommonGrenadineListToolbar,
    private val uiParameters: CommonListCellBaseUIParameters,
    private val item: GBItem,
    private val indicator: WidgetBaseIndicator
) : (CommonToolbarItem) -> Unit {
    /**
     * The indicator handles the comment action; the toolbar item itself is not used.
     */
    override fun invoke(toolbarItem: CommonToolbarItem) = indicator.favoriteCommentAction(toolbar, uiParameters, item)
}

/**
 * The bookmark button of a widget cell's toolbar: bookmarks the item in its section, or removes its bookmark
 */
class BookmarkListener(private val item: GBItem, private val uiParameters: CommonListCellBaseUIParameters) : (CommonToolbarItem) -> Unit {
    override fun invoke(toolbarItem: CommonToolbarItem) {
        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, toolbarItem)
        // Feedback comes first, then the toggle. Stats are tracked only when a bookmark is added,
        // not when one is removed.
        if (DataManager.instance().isFavorite(item)) {
            DataManager.instance().deleteFavorite(item)
        } else {
            DataManager.instance().addFavorite(item, uiParameters.mSectionId)
            StatsManager.getInstance().trackItemFavorite(item, uiParameters.mSectionId, item.thumbnail)
        }
        // Reads the state back from DataManager instead of flipping it, so the button matches what
        // was stored.
        toolbarItem.isSelected = DataManager.instance().isFavorite(item)
    }
}

/**
 * Keeps the bookmark button of a widget cell's toolbar in step with the item's bookmark, changed here or elsewhere
 */
class FavoriteObserver(private val toolbar: CommonGrenadineListToolbar, private val item: GBItem) :
    Observer<FavoritesManager.FavoriteUpdate> {
    /**
     * Every update re-reads this item's own state, whichever item changed.
     */
    override fun onChanged(value: FavoritesManager.FavoriteUpdate) = toolbar.setFavoriteSelected(DataManager.instance().isFavorite(item))
}

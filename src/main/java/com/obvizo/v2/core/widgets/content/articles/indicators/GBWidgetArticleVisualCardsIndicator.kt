/*
 * Binds a GBWidgetArticle to a WArticleVisualCardsCell in a recycler widget. getViewCell creates
 * the cell, and initCell applies the parameters produced by getUIParameters. refreshCell puts the
 * article's extra-large thumbnail into the cell's slideshow and hands the remaining content to
 * WArticleVisualCardsFiller. When mShowToolbar is on, it also wires the comment and bookmark
 * actions. The bookmark state is set from DataManager right away and then kept current by a
 * favorite observer, which the cell stores so that a rebind can replace it.
 */
package com.obvizo.v2.core.widgets.content.articles.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.content.articles.data.GBWidgetArticle
import com.obvizo.v2.core.widgets.content.articles.fillers.WArticleVisualCardsFiller
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell

class GBWidgetArticleVisualCardsIndicator(item: GBWidgetItem?) : WidgetBaseIndicator(item) {

    override fun getViewCell(context: Context, parent: ViewGroup): View {
        return WArticleVisualCardsCell(context)
    }

    /**
     * If the holder is null, the initialisation is skipped. The parameters cast still throws if
     * they are null or of another type.
     */
    override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as WArticleVisualCardsCell?)?.initUI(parameters as WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters)
    }

    /**
     * The sectionId argument is ignored. The parameters are keyed by widgetItem's parent section
     * id and widget id.
     */
    override fun getUIParameters(sectionId: String?): WidgetCommonBaseUIParameters {
        return WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters().generateWidgetParameters(widgetItem.parentWidgetSectionId, widgetItem.widgetId)
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<*>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        parameters: CommonListCellBaseUIParameters?,
        position: Int,
        itemType: Int
    ) {
        super.refreshCell(holder, adapter, parameters, position, itemType)

        (holder?.view as WArticleVisualCardsCell?)?.apply {
            // This local shadows the nullable argument with the concrete parameter type. It throws
            // if the argument is null or of another type.
            val parameters = parameters as WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters
            val article = objectData.getArticle()

            mSlideshow.setPictureInSlideshow(article.getXLargeThumbnailByDensity(), parameters.mDefaultBitmap)

            // The filler fills the rest of the cell from the same data and parameters.
            WArticleVisualCardsFiller(this).fillCellWithInfo(objectData, parameters)

            /*
                Setup toolbar
             */
            mToolbarView.apply {
                if (parameters.mShowToolbar) {
                    ////Comment part
                    setCommentListener(CommentListener(this, parameters, article, this@GBWidgetArticleVisualCardsIndicator))

                    ////Bookmark part
                    setBookmarkListener(BookmarkListener(article, parameters))
                    // The initial bookmark state is read directly here. The observer below only
                    // reports later changes.
                    setFavoriteSelected(DataManager.instance().isFavorite(article))

                    // Bookmark observer part
                    mFavoriteObserver?.let { FavoritesManager.favoriteUpdateLiveData.removeObserver(it) }
                    // Any observer from an earlier bind is removed before this one is registered,
                    // so a recycled cell follows only its current article. The view's context must
                    // be a LifecycleOwner, or the cast throws.
                    FavoritesManager.favoriteUpdateLiveData
                        .observe(context as LifecycleOwner, FavoriteObserver(this, article).also { mFavoriteObserver = it })

                    ////Comment update final part
                    showCommentButton(
                        article.isFullVersion && article.isCommentsEnabled && Utils.isStringValid(article.commentsUrl),
                        article.nbComments
                    )
                }
            }

        }
    }

    /**
     * Narrows the base data to GBWidgetArticle. Any other type throws a ClassCastException.
     */
    override fun getObjectData(): GBWidgetArticle {
        return super.getObjectData() as GBWidgetArticle
    }

}

/*
 * Binds one video widget item to a visual-card cell in a recycler list. getViewCell creates the
 * cell, initCell applies its UI parameters, and refreshCell fills it on each bind: the thumbnail
 * slideshow, an optional duration label, the filler's content and, when the parameters ask for it,
 * a toolbar with comment, bookmark and favorite handling. The casts assume the holder's view is a
 * WVideoVisualCardsCell, the parameters are its own parameter type and the object data is a
 * GBWidgetVideo.
 */
package com.obvizo.v2.core.widgets.content.videos.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.models.content.GBVideo
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.content.articles.indicators.BookmarkListener
import com.obvizo.v2.core.widgets.content.articles.indicators.CommentListener
import com.obvizo.v2.core.widgets.content.articles.indicators.FavoriteObserver
import com.obvizo.v2.core.widgets.content.videos.data.GBWidgetVideo
import com.obvizo.v2.core.widgets.content.videos.fillers.WVideoVisualCardsFiller
import com.obvizo.v2.core.widgets.content.videos.views.WVideoVisualCardsCell

class GBWidgetVideoVisualCardsIndicator(item : GBWidgetItem) : WidgetBaseIndicator(item) {

    override fun getViewCell(context: Context, parent: ViewGroup): View? {
        return WVideoVisualCardsCell(context)
    }

    override fun getUIParameters(sectionId: String): WidgetCommonBaseUIParameters? {
        // The sectionId argument is not used; the parameters are built from the item's parent
        // widget section id and widget id.
        return WVideoVisualCardsCell.WVideoVisualCardsCellUIParameters().generateWidgetParameters(objectData.parentWidgetSectionId, objectData.widgetId)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<View>, uiParameters: CommonListCellBaseUIParameters) {
        (gbRecyclerViewHolder.itemView as WVideoVisualCardsCell).initUI(uiParameters as WVideoVisualCardsCell.WVideoVisualCardsCellUIParameters)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<*>?, adapter: GBBaseRecyclerAdapter<*>?, parameters : CommonListCellBaseUIParameters?, position: Int, viewType: Int) {
        super.refreshCell(holder, adapter, parameters, position, viewType)
        // Casting the nullable holder?.view to a non-null type throws if the holder is null or
        // holds another view type.
        val cell = holder?.view as WVideoVisualCardsCell
        val mParameters = parameters as WVideoVisualCardsCell.WVideoVisualCardsCellUIParameters
        val item : GBVideo = objectData.video
        cell.mSlideshow.setPictureInSlideshow(item.xLargeThumbnailByDensity, mParameters.mDefaultBitmap)
        // Duration shows only when length is positive, the duration string is set and the
        // parameters allow it; otherwise GONE, so a recycled cell does not keep an earlier video's
        // duration.
        if (item.length > 0 && Utils.isStringNonNull(item.duration) && mParameters.mShowDuration) {
            cell.mDuration.visibility = View.VISIBLE
            cell.mDuration.text = item.duration
        } else {
            cell.mDuration.visibility = View.GONE
        }
        val filler = WVideoVisualCardsFiller(cell)
        filler.fillCellWithInfo(objectData, parameters)

        val toolbar: CommonGrenadineListToolbar = cell.mToolbarView

        //Set up the toolbar if required by UI params
        if(mParameters.mShowToolbar) {

            toolbar.setCommentListener(CommentListener(toolbar = toolbar, item = item, uiParameters = parameters, indicator = this))
            val bookmarkListener = BookmarkListener(item = item, uiParameters = parameters)
            toolbar.setBookmarkListener(bookmarkListener)
            // Removing the observer stored on the cell keeps a recycled cell from piling up
            // favorite observers for earlier videos; the new one is stored below for the next
            // bind.
            cell.mFavoriteObserver?.let { FavoritesManager.favoriteUpdateLiveData.removeObserver(it) }
            // The toolbar's context must be a LifecycleOwner or this cast throws; LiveData drops
            // the observer when that lifecycle is destroyed.
            FavoritesManager.favoriteUpdateLiveData.observe(toolbar.context as LifecycleOwner, FavoriteObserver(toolbar, item).also { cell.mFavoriteObserver = it })

            //We display the comment button only for full version with comments enabled and the comments url not null
            val shouldDisplayComments : Boolean = item.isFullVersion && item.isCommentsEnabled && Utils.isStringValid(item.commentsUrl)
            toolbar.showCommentButton(shouldDisplayComments, item.nbComments)
        }
    }

    override fun getObjectData(): GBWidgetVideo {
        // Throws ClassCastException if the item's data is not a GBWidgetVideo.
        return super.getObjectData() as GBWidgetVideo
    }

}

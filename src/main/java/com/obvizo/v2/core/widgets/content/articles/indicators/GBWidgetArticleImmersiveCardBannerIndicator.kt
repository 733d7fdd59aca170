/*
 * Binds a GBWidgetArticle to a WArticleImmersiveCardBannerCell in a recycler widget. getViewCell
 * creates the cell, initCell applies the cell-specific parameters built by getUIParameters, and
 * refreshCell fills the cell for each position. refreshCell loads the background image and shows
 * or hides the top info, title, bottom info, author row and toolbar according to the parameters
 * and the article's content. It then sets the horizontal padding. The cell stores its favorite
 * observer so that the next bind can remove it before a new one is registered.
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
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.content.articles.data.GBWidgetArticle
import com.obvizo.v2.core.widgets.content.articles.views.WArticleImmersiveCardBannerCell

class GBWidgetArticleImmersiveCardBannerIndicator(gbItem: GBWidgetItem) : WidgetBaseIndicator(gbItem) {

    override fun getViewCell(context: Context, parent: ViewGroup): WArticleImmersiveCardBannerCell {
        return WArticleImmersiveCardBannerCell(context)
    }

    /**
     * Both casts assume that the view came from getViewCell and the parameters from
     * getUIParameters. Any other type throws a ClassCastException.
     */
    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<View>, uiParameters: CommonListCellBaseUIParameters) {
        (gbRecyclerViewHolder.itemView as WArticleImmersiveCardBannerCell).initUI(uiParameters as WArticleImmersiveCardBannerCell.WArticleImmersiveCardBannerCellUIParameters)
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        // The sectionId argument is ignored. The parameters are keyed by the item's own parent
        // section id and widget id.
        return WArticleImmersiveCardBannerCell.WArticleImmersiveCardBannerCellUIParameters().generateWidgetParameters(objectData.parentWidgetSectionId, objectData.widgetId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: CommonListCellBaseUIParameters, position: Int, itemType: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, itemType)

        val cell = viewHolder.view as WArticleImmersiveCardBannerCell
        val parameters = uiParameters as WArticleImmersiveCardBannerCell.WArticleImmersiveCardBannerCellUIParameters
        val article = objectData.article

        // Background loaded image
        GBImageLoader.init().url(article.getXLargeThumbnailByDensity()).displayInto(cell.mBackgroundImageView).defaultBitmap(uiParameters.mDefaultBitmap).useCache().noResize().loadImage()

        // Infos top Article
        run {
            // The view's text is assigned only when the tag-substituted template passes
            // Utils.isStringValid. For example, if the feature is enabled but the substitution
            // yields nothing, the text is left untouched and the view is hidden.
            val infosTopVisible = parameters.mInfosTopEnabled && Utils.isStringValid(parameters.mInfosTopTemplate) && Utils.isStringValid(article.replaceTagsInString(parameters.mInfosTopTemplate)?.takeIf { Utils.isStringValid(it) }?.also { cell.mInfosTopView.text = it })
            cell.mInfosTopView.visibility = if (infosTopVisible) View.VISIBLE else View.GONE
        }

        // Title Article
        run {
            // Articles available for subscription pass the title font size to
            // configurePremiumItem. Other articles use the overload without a size.
            if (article.isAvailableForSubscription) {
                cell.mTitleView.configurePremiumItem(uiParameters.mTitleFont.size, article.title, false)
            } else {
                cell.mTitleView.configurePremiumItem(article.title, false)
            }
        }

        // Infos bottom 1 Article
        run {
            val infosBottom1Visible = parameters.mInfosBottom1Enabled && Utils.isStringValid(parameters.mInfosBottom1Template) && Utils.isStringValid(article.replaceTagsInString(parameters.mInfosBottom1Template)?.takeIf { Utils.isStringValid(it) }?.also { cell.mInfosBottom1View.text = it })
            cell.mInfosBottom1View.visibility = if (infosBottom1Visible) View.VISIBLE else View.GONE
        }

        // Avatar and Authors Article
        run {
            // If mShowAuthor is off, the name is empty. This hides the avatar and leaves only
            // infosBottom2 for the combined text below.
            val authorName = if (parameters.mShowAuthor) article.author else ""

            val avatarVisible = parameters.mAuthorAvatarEnabled && Utils.isStringValid(authorName)
            if (avatarVisible) cell.mAuthorAvatarView.setAvatarUI(article.authorAvatarUrl, authorName)
            cell.mAuthorAvatarView.visibility = if (avatarVisible) View.VISIBLE else View.GONE

            // This falls back to an empty string when the line is disabled, when the template is
            // invalid or when substitution gives no valid text. Because of this, the check below
            // depends only on the parts that have content.
            val infosBottom2 = if (parameters.mInfosBottom2Enabled && Utils.isStringValid(parameters.mInfosBottom2Template)) article.replaceTagsInString(parameters.mInfosBottom2Template)?.takeIf { Utils.isStringValid(it) } ?: "" else ""
            // For example, with no author and an empty infosBottom2, the concatenation is empty
            // and the combined line is hidden.
            if (Utils.isStringValid(authorName + infosBottom2)) {
                cell.mAuthorNameAndInfosBottom2View.visibility = View.VISIBLE
                cell.mAuthorNameAndInfosBottom2View.text = UiUtils.formatAuthorAndInfosBottom2Font(authorName, infosBottom2, parameters.mAuthorFont, uiParameters.mTextFont)
            } else {
                cell.mAuthorNameAndInfosBottom2View.visibility = View.GONE
            }
        }

        // Toolbar Article
        run {
            if (parameters.mShowToolbar) {
                cell.mToolbarView.apply {

                    ////Comment part
                    setCommentListener(CommentListener(this, uiParameters, article, this@GBWidgetArticleImmersiveCardBannerIndicator))

                    ////Bookmark part
                    setBookmarkListener(BookmarkListener(article, uiParameters))
                    // Bookmark observer part
                    cell.mFavoriteObserver?.let { FavoritesManager.favoriteUpdateLiveData.removeObserver(it) }
                    // The observer from the previous bind is removed first, so a recycled cell
                    // stops reacting to the article it showed before. The new observer is stored
                    // on the cell for the next rebind. The view's context must be a
                    // LifecycleOwner, or the cast throws.
                    FavoritesManager.favoriteUpdateLiveData.observe(this.context as LifecycleOwner, FavoriteObserver(this, article).also { cell.mFavoriteObserver = it })

                    ////Comment update final part
                    showCommentButton(article.isFullVersion && article.isCommentsEnabled && Utils.isStringValid(article.commentsUrl), article.nbComments)
                }
            }

            // This must run after the avatar, text and toolbar are configured, because it reads
            // their state. The toolbar counts only when mShowToolbar is on and the toolbar reports
            // items shown.
            cell.mBottomContainer.visibility = if (cell.mAuthorAvatarView.visibility == View.VISIBLE || cell.mAuthorNameAndInfosBottom2View.visibility == View.VISIBLE || (parameters.mShowToolbar && cell.mToolbarView.hasItemsShown())) View.VISIBLE else View.GONE
        }

        // Cell padding
        run {
            // Each side gets half the spacing, so two neighbouring cells add up to the full gap.
            // For example, 16 gives 8 per side, and 15 gives 7 because of integer division. A
            // value of zero or less gives no padding.
            val cellSpacing = if (parameters.getCellSpacing() > 0) parameters.getCellSpacing() / 2 else 0
            // The first item has no left padding and the last item has no right padding, so the
            // row's outer edges stay flush.
            cell.setPadding(if (objectData.isFirstItem) 0 else cellSpacing, 0, if (objectData.isLastItem) 0 else cellSpacing, 0)
        }
    }

    /**
     * Narrows the base data to GBWidgetArticle. Data of any other type throws a
     * ClassCastException.
     */
    override fun getObjectData(): GBWidgetArticle {
        return super.getObjectData() as GBWidgetArticle
    }
}

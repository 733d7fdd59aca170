/*
 * Creates and binds the immersive card banner cell for a video widget item in a recycler list.
 * getViewCell creates a WVideoImmersiveCardBannerCell, and initCell applies its UI parameters. On
 * each bind, refreshCell fills the cell from objectData's video: duration, background thumbnail,
 * info lines, title, author, an optional comment/bookmark/favorite toolbar, the bottom container
 * and padding. getUIParameters builds the parameter object from the item's parent section and
 * widget ids, and getObjectData narrows the item data to GBWidgetVideo. initCell and refreshCell
 * cast the view and parameters, so both must be the banner cell and its parameter class.
 */
package com.obvizo.v2.core.widgets.content.videos.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.models.content.GBVideo
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.content.articles.indicators.BookmarkListener
import com.obvizo.v2.core.widgets.content.articles.indicators.CommentListener
import com.obvizo.v2.core.widgets.content.articles.indicators.FavoriteObserver
import com.obvizo.v2.core.widgets.content.videos.data.GBWidgetVideo
import com.obvizo.v2.core.widgets.content.videos.views.WVideoImmersiveCardBannerCell

class GBWidgetVideoImmersiveCardBannerIndicator (gbItem: GBWidgetItem) : WidgetBaseIndicator(gbItem) {
    override fun getViewCell(context: Context, parent: ViewGroup): View {
        return WVideoImmersiveCardBannerCell(context)
    }

    override fun initCell(
        gbRecyclerViewHolder: GBRecyclerViewHolder<View>,
        uiParameters: CommonListCellBaseUIParameters
    ) {
        (gbRecyclerViewHolder.itemView as WVideoImmersiveCardBannerCell).let {
            // Any parameter type other than the banner cell's own class makes this cast throw
            // ClassCastException.
            it.initUI(uiParameters as WVideoImmersiveCardBannerCell.WVideoImmersiveCardBannerCellUIParameters)
        }
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<*>,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParameters: CommonListCellBaseUIParameters,
        position: Int,
        viewType: Int
    ) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, viewType)
        viewHolder.view.let {
            val cell = it as WVideoImmersiveCardBannerCell
            val widgetVideoParams =
                uiParameters as WVideoImmersiveCardBannerCell.WVideoImmersiveCardBannerCellUIParameters
            cell.updatePlayIconAndDurationPosition()
            val video: GBVideo = objectData.video

            //DURATION
            if (video.length > 0 && Utils.isStringNonNull(video.duration) && widgetVideoParams.mShowDuration) {
                cell.mDuration.visibility = View.VISIBLE
                cell.mDuration.text = video.duration
            } else {
                cell.mDuration.visibility = View.GONE
            }

            // Loads the density-chosen extra-large thumbnail into the background, falling back to
            // the parameters' default bitmap and using the cache without resizing.
            GBImageLoader.init().url(video.getXLargeThumbnailByDensity()).displayInto(cell.mBackgroundImageView)
                .defaultBitmap(uiParameters.mDefaultBitmap).useCache().noResize().loadImage()

            //INFOS TOP
            val showInfosTop =
                (widgetVideoParams.mInfosTopEnabled &&
                        Utils.isStringValid(widgetVideoParams.mInfosTopTemplate))
            val infosTopText =
                if (showInfosTop)
                    video.replaceTagsInString(widgetVideoParams.mInfosTopTemplate)
                else
                    null
            // The substituted text is checked again, because a valid template can still expand to
            // empty for this video.
            val showInfosTopText = (Utils.isStringValid(infosTopText))

            if (showInfosTopText) {
                cell.mInfosTopView.text = infosTopText
            }
            cell.mInfosTopView.visibility = if (showInfosTopText) View.VISIBLE else View.GONE

            //TITLE
            if (video.isAvailableForSubscription) {
                // Subscription items pass the title font size to the premium overload; other items
                // use the plain overload.
                cell.mTitleView.configurePremiumItem(uiParameters.mTitleFont.size, video.title, false)
            } else {
                cell.mTitleView.configurePremiumItem(video.title, false)
            }

            //INFOS BOTTOM 1
            val showInfosBottom =
                (widgetVideoParams.mInfosBottom1Enabled && Utils.isStringValid(
                    widgetVideoParams.mInfosBottom1Template
                ))
            val infosBottomText = if (showInfosBottom) video.replaceTagsInString(
                widgetVideoParams.mInfosBottom1Template
            ) else null
            // This uses the same two-step check as the top line: the line must be enabled with a
            // valid template, and then the substituted result must be non-empty.
            val showInfosBottomText = (Utils.isStringValid(infosBottomText))

            if (showInfosBottomText) {
                cell.mInfosBottom1View.setText(infosBottomText)
            }
            cell.mInfosBottom1View.visibility = if (showInfosBottomText) View.VISIBLE else View.GONE

            //AUTHOR
            val showAuthor = widgetVideoParams.mShowAuthor
            val authorText = if (showAuthor) {
                video.author
            } else {
                ""
            }
            var showAuthorText = false
            val authorAvatarView: AuthorDefaultAvatarView = cell.mAuthorAvatarView
            // The avatar is shown only with the avatar option on and a non-empty author; with
            // mShowAuthor off, authorText is empty, so the avatar is hidden.
            if (widgetVideoParams.mAuthorAvatarEnabled && Utils.isStringValid(authorText)) {
                showAuthorText = true
                authorAvatarView.setAvatarUI(
                    video.authorAvatarUrl,
                    authorText
                )
            }
            authorAvatarView.visibility = if (showAuthorText) View.VISIBLE else View.GONE

            //INFOS BOTTOM 2
            val showInfosBottom2 =
                (widgetVideoParams.mInfosBottom2Enabled && Utils.isStringValid(
                    widgetVideoParams.mInfosBottom2Template
                ))

            var infosBottom2Text =
                if (showInfosBottom2) video.replaceTagsInString(widgetVideoParams.mInfosBottom2Template) else null
            // This resets the text to empty unless it is enabled and valid. Otherwise "" + null
            // would become the string "null", pass the check below and show the line.
            if (!(widgetVideoParams.mInfosBottom2Enabled && Utils.isStringValid(
                    infosBottom2Text
                ))
            ) {
                infosBottom2Text = ""
            }
            val authorAndInfoBottom2Text: GBTextView = cell.mAuthorNameAndInfosBottom2View
            // The combined line is hidden only when the author and the second info are both empty.
            if (!Utils.isStringValid(authorText + infosBottom2Text)) {
                authorAndInfoBottom2Text.visibility = View.GONE
            } else {
                authorAndInfoBottom2Text.visibility = View.VISIBLE
                authorAndInfoBottom2Text.text = UiUtils.formatAuthorAndInfosBottom2Font(
                    authorText,
                    infosBottom2Text,
                    widgetVideoParams.mAuthorFont,
                    uiParameters.mTextFont)
            }

            val toolbarView: CommonGrenadineListToolbar = cell.mToolbarView
            // Listeners and the favorite observer are attached only when the toolbar option is on;
            // otherwise refreshCell leaves the toolbar untouched.
            if (widgetVideoParams.mShowToolbar) {
                toolbarView.setCommentListener(
                    CommentListener(
                        toolbarView,
                        uiParameters,
                        video,this
                    )
                )
                toolbarView.setBookmarkListener(
                    BookmarkListener(
                        video,
                        uiParameters
                    )
                )
                // The observer from this cell's previous bind is removed first. Without this, a
                // reused cell would pile up observers still tied to older videos.
                cell.mFavoriteObserver?.let { FavoritesManager.favoriteUpdateLiveData.removeObserver(it) }
                // The toolbar's context must be a LifecycleOwner, or this cast throws. The new
                // observer is stored on the cell so the next bind can remove it.
                FavoritesManager.favoriteUpdateLiveData.observe(toolbarView.context as LifecycleOwner,
                        FavoriteObserver(
                                toolbarView,
                                video
                        ).also { cell.mFavoriteObserver = it }
                )
                // The comment button shows, with the comment count, only for full versions with
                // comments enabled and a valid comments URL.
                toolbarView.showCommentButton(
                    video.isFullVersion && video.isCommentsEnabled && Utils.isStringValid(video.commentsUrl),
                    video.nbComments
                )
            }

            //INFOS BOTTOM CONTAINER
            val showInfosBottomContainer =
                (cell.mAuthorAvatarView.visibility == View.VISIBLE
                        || cell.mAuthorNameAndInfosBottom2View.visibility == View.VISIBLE
                        || (widgetVideoParams.mShowToolbar && cell.mToolbarView.hasItemsShown()))

            // This must run after every visibility above is set. The container shows if the avatar
            // or the author/info line is visible, or if the toolbar is enabled and has visible
            // items; with no author, no info and the toolbar off, it is hidden.
            cell.mBottomContainer.visibility =
                if (showInfosBottomContainer) View.VISIBLE else View.GONE

            //MARGINS
            val spacing =
                if (widgetVideoParams.cellSpacing > 0) widgetVideoParams.cellSpacing / 2 else 0
            // Half the spacing goes on inner edges only: a spacing of 8 gives the first item (0,
            // 4), middle items (4, 4) and the last item (4, 0).
            cell.setPadding(
                if (objectData.isFirstItem) 0 else spacing,
                0,
                if (objectData.isLastItem) 0 else spacing,
                0
            )
        }
    }

    override fun getUIParameters(sectionId : String?): WidgetCommonBaseUIParameters {
        // The parameters are generated for the section and widget ids read from objectData, not
        // from the sectionId argument.
        return WVideoImmersiveCardBannerCell.WVideoImmersiveCardBannerCellUIParameters()
            .generateWidgetParameters(
                objectData.getParentWidgetSectionId(),
                objectData.getWidgetId()
            )
    }

    override fun getObjectData(): GBWidgetVideo {
       // Narrows the base item data, and every objectData.video read above depends on it; an item
       // that is not a GBWidgetVideo throws ClassCastException here.
       return super.getObjectData() as GBWidgetVideo
    }
}

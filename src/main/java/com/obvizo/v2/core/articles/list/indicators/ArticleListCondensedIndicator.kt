/*
 * Binds a single article to a condensed list cell. getViewCell creates the cell, getUIParameters
 * builds per-section display parameters, and initCell applies those parameters to the cell.
 * refreshCell then fills the cell from the article held by the base class as objectData:
 * thumbnail, title, a top info line, a combined author and bottom info line, an action toolbar for
 * comments, share and bookmark, and finally spacing and a separator based on the item's position.
 * Every block in refreshCell reads the same uiParameters, so its show flags and section id decide
 * which parts appear and which section settings are read.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup

import com.obvizo.gbuikit.utils.Utils
import com.obvizo.gbuikit.utils.Utils.isStringNonNull
import com.obvizo.gbuikit.utils.Utils.isStringValid
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.articles.list.views.ArticleListCondensedCell
import com.obvizo.v2.core.articles.list.views.ArticleListCondensedCell.ArticleListCondensedCellUIParameters
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.ui.CustomTypefaceSpan
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.ImageFileListener
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings

/**
 * Type arguments tie this indicator to ArticleListCondensedCell views, GBArticle data and
 * ArticleListCondensedCellUIParameters, so every override below receives these concrete types.
 */
class ArticleListCondensedIndicator(item: GBArticle) : GBRecyclerViewIndicator<ArticleListCondensedCell, GBArticle, ArticleListCondensedCell.ArticleListCondensedCellUIParameters>(item) {
    override fun getViewCell(context: Context, viewGroup: ViewGroup?): ArticleListCondensedCell {
        return ArticleListCondensedCell(context)
    }

    /**
     * A new parameters object is built on each call, and the section id is passed through
     * unchanged, including null.
     */
    override fun getUIParameters(sectionId: String?): ArticleListCondensedCellUIParameters {
        return ArticleListCondensedCellUIParameters().generateParameters(sectionId)
    }

    override fun initCell(
        baseViewsHolder: GBRecyclerViewHolder<ArticleListCondensedCell>?,
        parameters: ArticleListCondensedCellUIParameters?
    ) {
        // If either argument is null the cell is left untouched and keeps whatever layout it had
        // before.
        if (parameters == null || baseViewsHolder == null) return
        val cell: ArticleListCondensedCell? = baseViewsHolder.getView()
        if (cell != null) {
            cell.initUI(parameters)
        }
    }

    override fun refreshCell(
        baseViewsHolder: GBRecyclerViewHolder<ArticleListCondensedCell>?,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParameters: ArticleListCondensedCellUIParameters,
        position: Int,
        itemViewType: Int
    ) {
        if (baseViewsHolder != null) {
            val cell: ArticleListCondensedCell? = baseViewsHolder.getView()
            if (cell != null) {

                //THUMBNAIL
                if (uiParameters.mShowThumb) {
                    // The thumbnail block runs only when mShowThumb is set; when it is off,
                    // neither the thumbnail nor its background view is changed. The
                    // density-specific large thumbnail URL must be valid before a load starts.
                    if (isStringValid(objectData.getLargeThumbnailByDensity())) {
                        GBImageLoader.init().url(objectData.getLargeThumbnailByDensity())
                            .displayInto(cell.getVisibleThumbView(uiParameters))
                            .useCache()
                            .noResize()
                            .listener(object : ImageFileListener {
                                // Nothing happens when loading starts, so the background keeps its
                                // previous visibility until a success or failure callback arrives.
                                override fun onImageFileLoadStarted() {}
                                // The background behind the thumbnail appears only once an image
                                // has actually loaded, and is hidden again if the load fails.
                                override fun onImageFileLoadSuccess(gbImageResponse: GBImageResponse) {
                                    cell.getVisibleThumbBackgroundView(uiParameters)
                                        .visibility = View.VISIBLE
                                }

                                override fun onImageFileLoadFailed(gbImageResponse: GBImageResponse) {
                                    cell.getVisibleThumbBackgroundView(uiParameters)
                                        .visibility = View.GONE
                                }
                            })
                            .loadImage()
                    } else {
                        // With no usable thumbnail URL, the background is hidden at once instead
                        // of waiting for a load that never starts.
                        cell.getVisibleThumbBackgroundView(uiParameters).visibility = View.GONE
                    }
                }

                //TITLE
                var titleView = cell.mTitleView
                // The title is hidden only when isStringNonNull rejects it. For subscription items
                // the title font size goes to a separate configurePremiumItem overload; other
                // items use the title-only overload.
                if (isStringNonNull(objectData.getTitle())) {
                    titleView.setVisibility(View.VISIBLE)
                    if (objectData.isAvailableForSubscription()) {
                        titleView.configurePremiumItem(
                            uiParameters.mTitleFont.getSize(),
                            objectData.getTitle()
                        )
                    } else {
                        titleView.configurePremiumItem(objectData.getTitle())
                    }
                } else {
                    titleView.setVisibility(View.GONE)
                }

                //INFOS TOP
                var infosTopTemplate =
                    Settings.getGbsettingsSectionsInfostopTemplate(uiParameters.mSectionId)
                var infosTopView = cell.mInfoTopView
                // The top line comes from a per-section template whose tags are replaced with this
                // article's values. It is hidden when the flag is off, when the template is
                // invalid, or when the replaced text is invalid. The !! on the next line depends
                // on that validity check having let the value through.
                if (uiParameters.mShowInfosTop && isStringValid(infosTopTemplate)) {
                    var modifiedInfos: String? =
                        objectData.replaceTagsInString(infosTopTemplate)
                    if (Utils.isStringValid(modifiedInfos)) {
                        infosTopView.setVisibility(View.VISIBLE)
                        infosTopView.setText(modifiedInfos!!)
                    } else {
                        infosTopView.setVisibility(View.GONE)
                    }
                } else {
                    infosTopView.setVisibility(View.GONE)
                }

                //AUTHOR & INFOS BOTTOM2
                var infosBottom2Template = Settings.getGbsettingsSectionsInfosBottom2template(uiParameters.mSectionId,
                    ""
                )
                // Both parts start as empty strings, so joining them later works even when a part
                // is turned off.
                var infosBottom = ""
                if (uiParameters.mShowInfosBottom2 && isStringValid(infosBottom2Template)) {
                    infosBottom = objectData.replaceTagsInString(infosBottom2Template)
                }

                // The author stays empty unless mShowAuthor is set, so a hidden author adds no
                // text to the combined line.
                var author = ""
                if (uiParameters.mShowAuthor) {
                    author = objectData.getAuthor()
                }

                var infoAuthorBottomView = cell.mAuthorAndInfoBottom2View
                // The line shows when either part has content. For example, an empty author and an
                // info text of "5 min" join to "5 min", which passes the check, so the line
                // appears with only info styling.
                if (isStringValid(author + infosBottom)) {
                    infoAuthorBottomView.setVisibility(View.VISIBLE)
                    infoAuthorBottomView.setText(
                        formatAuthorAndInfosBottom2Font(
                            author,
                            infosBottom,
                            uiParameters
                        )
                    )
                } else {
                    infoAuthorBottomView.setVisibility(View.GONE)
                }

                //TOOLBAR
                if (uiParameters.mShowToolbar) {
                    val toolbarView = cell.mToolbarView
                    // The toolbar view can be null, and then all toolbar wiring below is skipped.
                    if (toolbarView != null) {
                        toolbarView.setCommentsNumber(objectData.getNbComments())
                        // Comments count as enabled only when all three hold: the item is a full
                        // version, comments are enabled, and a valid comments URL exists.
                        toolbarView.setCommentsEnabled(
                            objectData.isFullVersion() && objectData.isCommentsEnabled() && isStringValid(
                                objectData.getCommentsUrl()
                            )
                        )
                        // This must run after the comments state is set, because hasItemsToShow is
                        // read here to decide whether the toolbar button is visible.
                        cell.mToolbarButton.visibility =
                            if (toolbarView.hasItemsToShow()) View.VISIBLE else View.GONE
                        // Each tap closes the toolbar first. Starting a comments screen needs an
                        // Activity context; any other context makes the tap only dismiss the
                        // toolbar. When Disqus is enabled for the section, the Disqus URL is used
                        // if valid, otherwise the article URL; when it is not, the standard
                        // comment list opens with the comments URL and the post URL.
                        toolbarView.mCommentItemView.setOnClickListener(View.OnClickListener {
                            toolbarView.dismiss()
                            if (cell?.context is Activity) {
                                if (Settings.getGbsettingsSectionsDisqusenabled(uiParameters.mSectionId)) {
                                    val disqusUrlString = if (isStringValid(objectData.getDisqusUrl())) {
                                        objectData?.getDisqusUrl()
                                    } else {
                                        objectData?.getUrl()
                                    }
                                    DisqusCommentsActivity.startActivity(
                                        cell?.context as Activity,
                                        uiParameters.mSectionId,
                                        Settings.getGbsettingsSectionsDisqusshortname(
                                            uiParameters.mSectionId
                                        ), disqusUrlString, objectData.getTitle(), objectData.getDisqusIdentifier()
                                    )
                                } else {
                                    CommentListActivity.startActivity(
                                        cell?.context as Activity,
                                        uiParameters.mSectionId, objectData.getCommentsUrl(),
                                        objectData.getCommentsPostUrl(), objectData?.getId(),
                                        objectData.getTitle()
                                    )
                                }
                            }
                        })

                        // Sharing follows the same pattern: it dismisses the toolbar and acts only
                        // with an Activity context, passing the title, URL, id and section.
                        toolbarView.mShareItemView.setOnClickListener(View.OnClickListener {
                            toolbarView.dismiss()
                            if (cell?.context is Activity) {
                                IntentUtils.share(
                                    cell?.context as Activity,
                                    objectData.getTitle(),
                                    objectData.getUrl(),
                                    objectData.getId(),
                                    uiParameters.mSectionId
                                )
                            }
                        })

                        // The bookmark state is seeded from DataManager on every refresh, so a
                        // recycled cell does not keep the previous article's state.
                        toolbarView.mBookmarkItemView.also { bookmarkItemView ->
                            toolbarView
                                .setIsBookmarkSelected(DataManager.instance().isFavorite(objectData))

                            // The selected state of the view decides whether the tap removes or
                            // adds the favorite. Adding also records a stats event with the
                            // thumbnail; removing records nothing.
                            bookmarkItemView.setOnClickListener({
                                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, it)
                                if (bookmarkItemView.isSelected()) {
                                    DataManager.instance().deleteFavorite(objectData)
                                } else {
                                    DataManager.instance()
                                        .addFavorite(
                                            objectData,
                                            uiParameters.mSectionId
                                        )
                                    StatsManager.getInstance().trackItemFavorite(
                                        objectData,
                                        uiParameters.mSectionId,
                                        objectData?.getThumbnail()
                                    )
                                }
                                // After the change, the state is read back from DataManager
                                // instead of being flipped locally, so the icon always matches
                                // what the store holds.
                                toolbarView.setIsBookmarkSelected(
                                    DataManager.instance().isFavorite(
                                        objectData
                                    )
                                )
                                toolbarView.dismiss()
                            })
                        }
                    }
                }

                //SIDE MARGINS
                if (uiParameters.hasHorizontalMargins()) {
                    // The first item gets no spacing. Every other item uses the larger of the
                    // minimum spacing dimension and mMarginLeft: with a minimum of 8 px, a left
                    // margin of 4 gives 8 and a left margin of 12 gives 12.
                    var margin: Int =
                        if (position != 0) Math.max(cell.getResources().getDimensionPixelSize(R.dimen.article_list_condensed_min_cell_spacing),
                            uiParameters.mMarginLeft
                        ) else 0
                    cell.applyCellSpacing(margin)
                }
                // A separator appears only when there are no horizontal margins and the item is
                // not the last one. In a list of 5 items, position 4 has no separator, while
                // positions 0 to 3 have one.
                var shouldShowSeparator =
                    if (uiParameters.hasHorizontalMargins() || position == adapter.getGBItemsCount() - 1) false else true
                cell.mCellSeparator.setVisibility(if (shouldShowSeparator) View.VISIBLE else View.GONE)
            }
        }
    }

    /**
     * Builds the combined line in two styles: author styling covers the whole text, and info
     * styling covers the tail. The tail starts where the info text is first found. For example,
     * author "abc" and info "12 min" give "abc12 min": author spans cover 0 to 9 and info spans
     * cover 3 to 9.
     */
    private fun formatAuthorAndInfosBottom2Font(
        author: String,
        infosBottom2: String,
        uiParameters: ArticleListCondensedCellUIParameters
    ): SpannableStringBuilder {
        val fullText = author + infosBottom2
        // An empty or invalid info text gives -1, so only the author styling is applied.
        val infosStartIndex = if (Utils.isStringValid(infosBottom2)) {
            fullText.indexOf(infosBottom2)
        } else {
            -1
        }

        // The true flag makes the size a dip value, not raw pixels.
        val authorSizeSpan = AbsoluteSizeSpan(uiParameters.mAuthorFont.getSize(), true)
        // Each font URL is resolved to a typeface through DataManager and wrapped in a span, once
        // for the author style and once for the info style.
        val authorFontSpan = CustomTypefaceSpan(
            DataManager.instance().getTypeface(uiParameters.mAuthorFont.getUrlFont()))
        val authorColorSpan = ForegroundColorSpan(uiParameters.mAuthorFont.getColor())

        val infosSizeSpan = AbsoluteSizeSpan(uiParameters.mTextFont.getSize(), true)
        val infosFontSpan = CustomTypefaceSpan(
            DataManager.instance().getTypeface(uiParameters.mTextFont.getUrlFont()))
        val infosColorSpan = ForegroundColorSpan(uiParameters.mTextFont.getColor())

        val builder = SpannableStringBuilder(fullText)

        // Author spans start at 0 and run to the full length. With EXCLUSIVE_EXCLUSIVE, text
        // inserted at either edge later would not take on the style.
        builder.setSpan(authorSizeSpan, 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(authorFontSpan, 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(authorColorSpan, 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Info spans are added after the author spans and cover the same end, so on the tail they
        // are applied on top of the author styling.
        if (infosStartIndex != -1) {
            builder.setSpan(
                infosSizeSpan,
                infosStartIndex,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                infosFontSpan,
                infosStartIndex,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                infosColorSpan,
                infosStartIndex,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The styled builder is returned as is and passed straight to setText by refreshCell.
        return builder
    }
}

/*
 * Fills an ArticleListClassicEnrichedGrenadineCell from one GBArticle inside a recycler list.
 * getViewCell builds the cell and getUIParameters derives the styling and flags for a section.
 * initCell applies those parameters to the view, and refreshCell fills the thumbnail, title, info
 * lines, author row, toolbar, click handling and spacing on each bind. Info lines come from
 * section templates in Settings, filled in by objectData.replaceTagsInString, and each block is
 * hidden when its flag is off or the filled text is not valid. The author name and the second
 * bottom info line share one view, styled by formatAuthorAndInfosBottom2Font.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.articles.list.adapters.ArticlesListClassicEnrichedGrenadineAdapter
import com.obvizo.v2.core.articles.list.views.ArticleListClassicEnrichedGrenadineCell
import com.obvizo.v2.core.comments.list.activities.CommentsListActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.CustomTypefaceSpan
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class ArticleListClassicEnrichedGrenadineIndicator(item: GBArticle)
    : GBRecyclerViewIndicator<ArticleListClassicEnrichedGrenadineCell, GBArticle, ArticleListClassicEnrichedGrenadineCell.ArticleClassicEnrichedGrenadineCellUIParameters>(item) {

    override fun getViewCell(context: Context, parent: ViewGroup): ArticleListClassicEnrichedGrenadineCell {
        return ArticleListClassicEnrichedGrenadineCell(context)
    }

    override fun getUIParameters(sectionId: String): ArticleListClassicEnrichedGrenadineCell.ArticleClassicEnrichedGrenadineCellUIParameters {
        // Parameters are generated per section id, so the same article can be laid out and styled
        // differently in different sections.
        return ArticleListClassicEnrichedGrenadineCell.ArticleClassicEnrichedGrenadineCellUIParameters().generateParameters(sectionId)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<ArticleListClassicEnrichedGrenadineCell>, uiParams: ArticleListClassicEnrichedGrenadineCell.ArticleClassicEnrichedGrenadineCellUIParameters) {
        // Applies only the section-level parameters; per-article content is set in refreshCell.
        viewHolder.view.initUI(uiParams)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<ArticleListClassicEnrichedGrenadineCell>, adapter: GBBaseRecyclerAdapter<*>, uiParams: ArticleListClassicEnrichedGrenadineCell.ArticleClassicEnrichedGrenadineCellUIParameters, position: Int, viewType: Int) {
        val cell = viewHolder.view

        // Thumbnail
        if (uiParams.mShowThumb) {
            // Any mThumbPosition other than LEFT selects the right-hand views, and the wrapper
            // uses the same test so thumb and shadow always come from the same side. When
            // mShowThumb is false neither side is touched here.
            val thumb: GBImageView = if (uiParams.mThumbPosition == SettingsConstants.ThumbPosition.LEFT) cell.mLeftThumbView else cell.mRightThumbView
            val thumbWrapper: View = if (uiParams.mThumbPosition == SettingsConstants.ThumbPosition.LEFT) cell.mLeftThumbShadowContainer else cell.mRightThumbShadowContainer
            // With a valid URL the image goes into the chosen thumb, and the wrapper is passed to
            // the load listener. Without one the whole wrapper is hidden so no empty shadow box
            // remains.
            if (Utils.isStringValid(objectData.largeThumbnailByDensity)) {
                GBImageLoader.init()
                        .url(objectData.largeThumbnailByDensity)
                        .displayInto(thumb)
                        .useCache()
                        .hideViewIfFails()
                        .noResize()
                        .listener(ThumbLoadListener(thumbWrapper))
                        .loadImage()
            } else {
                thumbWrapper.visibility = View.GONE
            }
        }

        // Title
        if (Utils.isStringNonNull(objectData.title)) {
            cell.mTitleView.visibility = View.VISIBLE
            // Articles available for subscription use the overload that also takes the title font
            // size; the others pass only the title.
            if (objectData.isAvailableForSubscription) {
                cell.mTitleView.configurePremiumItem(uiParams.mTitleFont.size, objectData.title)
            } else {
                cell.mTitleView.configurePremiumItem(objectData.title)
            }
        } else {
            cell.mTitleView.visibility = View.GONE
        }

        // InfosTop
        val infosTop = Settings.getGbsettingsSectionsInfostopTemplate(uiParams.mSectionId)
        // The line is shown only when the flag is on, the section template is valid, and the text
        // after tag replacement is still valid; every other case sets GONE so a recycled cell
        // keeps no old text.
        if (uiParams.mShowInfosTop && Utils.isStringValid(infosTop)) {
            val text = objectData.replaceTagsInString(infosTop)
            if (Utils.isStringValid(text)) {
                cell.mInfosTopView.visibility = View.VISIBLE
                cell.mInfosTopView.text = text
            } else {
                cell.mInfosTopView.visibility = View.GONE
            }
        } else {
            cell.mInfosTopView.visibility = View.GONE
        }

        // InfosBottom
        val infosBottom = Settings.getGbsettingsSectionsInfosBottomtemplate(uiParams.mSectionId)
        if (uiParams.mShowInfosBottom && Utils.isStringValid(infosBottom)) {
            val text = objectData.replaceTagsInString(infosBottom)
            if (Utils.isStringValid(text)) {
                cell.mInfosBottomView.visibility = View.VISIBLE
                cell.mInfosBottomView.text = text
            } else {
                cell.mInfosBottomView.visibility = View.GONE
            }
        } else {
            cell.mInfosBottomView.visibility = View.GONE
        }

        // InfosBottom 2 and author
        val infosBottom2 = Settings.getGbsettingsSectionsInfosBottom2template(uiParams.mSectionId, "")
        var infos2 = ""
        if (uiParams.mShowInfosBottom2 && Utils.isStringValid(infosBottom2)) {
            infos2 = objectData.replaceTagsInString(infosBottom2)
        }
        // Author is blanked when mShowAuthor is false, so it drops out of the combined text below
        // as well as the avatar.
        val author = if (uiParams.mShowAuthor) objectData.author else ""
        // The avatar needs all three conditions; having an author name alone is not enough.
        if (uiParams.mShowAuthor && uiParams.mAuthorAvatarEnabled && Utils.isStringValid(author)) {
            cell.mAvatarView.setAvatarUI(objectData.authorAvatarUrl, author)
            cell.mAvatarView.visibility = View.VISIBLE
        } else {
            cell.mAvatarView.visibility = View.GONE
        }
        // The combined view shows if either part is valid: author "" and infos2 "" hide it, while
        // author "" and infos2 "5 min" show only the info text.
        if (Utils.isStringValid(author + infos2)) {
            cell.mAuthorNameAndInfosBottom2View.visibility = View.VISIBLE
            cell.mAuthorNameAndInfosBottom2View.text = formatAuthorAndInfosBottom2Font(author, infos2, uiParams)
        } else {
            cell.mAuthorNameAndInfosBottom2View.visibility = View.GONE
        }

        // Toolbar
        if (uiParams.mShowToolbar) {
            // Listeners are set on every bind, so they use the current objectData and section
            // rather than those of the article the recycled cell showed before. Feedback runs
            // before the comments screen opens.
            cell.mToolbarView.setCommentListener {
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, it)
                CommentsListActivity.startActivity(cell.mToolbarView.context, objectData, uiParams.mSectionId)
            }

            cell.mToolbarView.setBookmarkListener {
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, it)
                // The button's selected state stands for the current favorite state: selected
                // removes the favorite, unselected adds it and records a favorite stat with the
                // thumbnail.
                if (it.isSelected) {
                    DataManager.instance().deleteFavorite(objectData)
                } else {
                    DataManager.instance().addFavorite(objectData, uiParams.mSectionId)
                    StatsManager.getInstance().trackItemFavorite(objectData, uiParams.mSectionId, objectData.thumbnail)
                }

                // The state is read back from DataManager rather than flipped, so the button
                // matches what is actually stored after add or delete.
                it.isSelected = DataManager.instance().isFavorite(objectData)
            }
            cell.mToolbarView.setFavoriteSelected(DataManager.instance().isFavorite(objectData))
            // The comment button is shown only for full-version articles with comments enabled and
            // a valid comments URL; the comment count is passed either way.
            cell.mToolbarView.showCommentButton(objectData.isFullVersion && objectData.isCommentsEnabled && Utils.isStringValid(objectData.commentsUrl), objectData.nbComments)
        }

        // Item click
        cell.setOnClickListener(null)
        // The root cell is made non-clickable so taps are handled only by mCellContent below.
        cell.isClickable = false

        // The cast requires the adapter to be an ArticlesListClassicEnrichedGrenadineAdapter; any
        // other adapter raises ClassCastException here.
        cell.mCellContent.setOnClickListener((adapter as ArticlesListClassicEnrichedGrenadineAdapter).getOnCellClickListener(position))

        if (uiParams.hasHorizontalMargins()) {
            // Spacing is at least the minimum dimension: a minimum of 8px with mMarginLeft 4 gives
            // 8, with 12 gives 12. The first item gets 0, and separators are off in this mode.
            val availableMargin = Math.max(cell.resources.getDimensionPixelSize(R.dimen.article_list_classic_enriched_grenadine_cell_spacing_minimum), uiParams.mMarginLeft)
            cell.applyCellSpacing(if (position != 0) availableMargin else 0)
            cell.showSeparator(false)
        } else {
            // Without horizontal margins every item but the last gets a separator: with 5 items,
            // positions 0 to 3 show one.
            cell.showSeparator(position != adapter.gbItemsCount - 1)
        }
    }

    // Styles the whole text with the author font, then the infos bottom 2 part with the text font
    private fun formatAuthorAndInfosBottom2Font(author: String, infosBottom2: String, uiParams: ArticleListClassicEnrichedGrenadineCell.ArticleClassicEnrichedGrenadineCellUIParameters): SpannableStringBuilder {
        val fullString = author + infosBottom2
        // In the normal case infos2 follows the author, so with author "Ann" and infos2 " · 3 min"
        // the start is 3. If infos2 is not valid, the result is -1 and the whole string keeps the
        // author style.
        val startIndex = if (Utils.isStringValid(infosBottom2)) fullString.indexOf(infosBottom2) else -1
        // The true flag makes the font sizes count as dip rather than raw pixels.
        val authorSizeSpan = AbsoluteSizeSpan(uiParams.mAuthorFont.size, true)
        val authorTypefaceSpan = CustomTypefaceSpan(DataManager.instance().getTypeface(uiParams.mAuthorFont.urlFont))
        val authorColorSpan = ForegroundColorSpan(uiParams.mAuthorFont.color)
        val bottomSizeSpan = AbsoluteSizeSpan(uiParams.mTextFont.size, true)
        val bottomTypefaceSpan = CustomTypefaceSpan(DataManager.instance().getTypeface(uiParams.mTextFont.urlFont))
        val bottomColorSpan = ForegroundColorSpan(uiParams.mTextFont.color)
        val ssbd = SpannableStringBuilder(fullString)

        // The author spans cover the whole string first. The text-font spans are then added from
        // startIndex to the end, so that range carries both sets, with the text-font ones added
        // last.
        ssbd.setSpan(authorSizeSpan, 0, ssbd.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssbd.setSpan(authorTypefaceSpan, 0, ssbd.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssbd.setSpan(authorColorSpan, 0, ssbd.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (startIndex != -1) {
            ssbd.setSpan(bottomSizeSpan, startIndex, ssbd.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssbd.setSpan(bottomTypefaceSpan, startIndex, ssbd.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssbd.setSpan(bottomColorSpan, startIndex, ssbd.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssbd
    }
}

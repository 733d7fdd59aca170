/*
 * Fills a visual-cards article cell from a GBWidgetArticle. It can first configure the views from
 * the UI parameters. It then renders the top info line, the title, the first bottom info line, the
 * author avatar and a combined author and second-info line, and it hides each optional view that
 * ends up with no text. Each info line is built by replacing article tags in a template taken from
 * the cell's UI parameters. Last, it sets horizontal padding so that neighbouring cards share the
 * configured spacing.
 */
package com.obvizo.v2.core.widgets.content.articles.fillers

import android.view.View
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.CellContentFiller
import com.obvizo.v2.core.widgets.content.articles.data.GBWidgetArticle
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell

/**
 * Visual cards Cell filler
 */
class WArticleVisualCardsFiller(cell: WArticleVisualCardsCell) :
    CellContentFiller<WArticleVisualCardsCell, GBWidgetArticle, WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters>(cell) {

    /**
     * Holds the parameters passed to the most recent fillCellWithInfo call.
     */
    private var uiParams: WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters? = null

    /**
     * Returns mCell, or null when there is no cell, in which case nothing is filled. Views are set
     * up again only when configureViews is true. Rendering then reads cell.uiParameters, except
     * for the text font, which comes from the uiParams argument.
     */
    override fun fillCellWithInfo(objectData: GBWidgetArticle, uiParams: WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters, configureViews: Boolean): WArticleVisualCardsCell? {
        this.uiParams = uiParams
        val cell = mCell
        if (cell != null) {
            if (configureViews) {
                cell.initUI(uiParams)
            }
            val article = objectData.article

            //Infos Top
            var hasInfosTop = false
            if (cell.uiParameters.mInfosTopEnabled && Utils.isStringValid(cell.uiParameters.mInfosTopTemplate)) {
                val infosTop = article.replaceTagsInString(cell.uiParameters.mInfosTopTemplate)
                if (Utils.isStringValid(infosTop)) {
                    cell.mInfosTopView.setText(infosTop)
                    hasInfosTop = true
                }
            }
            // The view is visible only when its feature is enabled, the template is valid and the
            // text after tag replacement is still valid. Otherwise it is GONE and takes no space.
            cell.mInfosTopView.visibility = if (hasInfosTop) View.VISIBLE else View.GONE

            //Title
            if (article.isAvailableForSubscription) {
                // Articles available for subscription pass the title font size to
                // configurePremiumItem, while other articles use the overload without a size.
                cell.mTitleView.configurePremiumItem(cell.uiParameters.mTitleFont.size, article.title, false)
            } else {
                cell.mTitleView.configurePremiumItem(article.title, false)
            }

            //Infos Bottom 1
            var hasInfosBottom1 = false
            if (cell.uiParameters.mInfosBottom1Enabled && Utils.isStringValid(cell.uiParameters.mInfosBottom1Template)) {
                val infosBottom1 = article.replaceTagsInString(cell.uiParameters.mInfosBottom1Template)
                if (Utils.isStringValid(infosBottom1)) {
                    cell.mInfosBottom1View.setText(infosBottom1)
                    hasInfosBottom1 = true
                }
            }
            cell.mInfosBottom1View.visibility = if (hasInfosBottom1) View.VISIBLE else View.GONE

            //Avatar
            val authorName = if (cell.uiParameters.mShowAuthor) {
                article.author
            } else {
                ""
            }
            var hasAvatar = false
            // When mShowAuthor is false, authorName is empty, so both the avatar and the author
            // part of the combined line are skipped.
            if (cell.uiParameters.mAuthorAvatarEnabled && Utils.isStringValid(authorName)) {
                cell.mAuthorAvatarView.setAvatarUI(article.authorAvatarUrl, authorName)
                hasAvatar = true
            }
            cell.mAuthorAvatarView.visibility = if (hasAvatar) View.VISIBLE else View.GONE

            //Infos Bottom 2
            var infosBottom2 = ""
            if (cell.uiParameters.mInfosBottom2Enabled && Utils.isStringValid(cell.uiParameters.mInfosBottom2Template)) {
                val replacedInfosBottom2 = article.replaceTagsInString(cell.uiParameters.mInfosBottom2Template)
                if (Utils.isStringValid(replacedInfosBottom2)) {
                    infosBottom2 = replacedInfosBottom2
                }
            }
            // The combined line is shown if either part is valid. For example, with the author
            // hidden but a valid second info text, the line still appears with only the info.
            if (Utils.isStringValid(authorName + infosBottom2)) {
                cell.mAuthorNameAndInfosBottom2View.visibility = View.VISIBLE
                cell.mAuthorNameAndInfosBottom2View.setText(
                        UiUtils.formatAuthorAndInfosBottom2Font(authorName, infosBottom2, cell.uiParameters.mAuthorFont, uiParams.mTextFont))
            } else {
                cell.mAuthorNameAndInfosBottom2View.visibility = View.GONE
            }

            //Space between cells
            val halfSpacing = if (cell.uiParameters.cellSpacing > 0) cell.uiParameters.cellSpacing / 2 else 0
            // Each inner side gets half the spacing, and the outer edges of the first and last
            // items get 0. With a cellSpacing of 15, integer division gives 7 per side, so two
            // neighbouring cards are 14 apart.
            val leftSpacing = if (objectData.isFirstItem) 0 else halfSpacing
            val rightSpacing = if (objectData.isLastItem) 0 else halfSpacing
            cell.setPadding(leftSpacing, 0, rightSpacing, 0)
        }
        return cell
    }
}

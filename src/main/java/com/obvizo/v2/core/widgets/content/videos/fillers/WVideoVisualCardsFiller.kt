/*
 * Binds one GBWidgetVideo into a WVideoVisualCardsCell. The single fill method can first run the
 * cell's initUI. It then sets text and visibility for the duration, the top info line, the title,
 * the first bottom info line, the author avatar and a combined author/second-info line, and
 * finally sets the horizontal padding. Each section's show/hide switches are read from
 * cell.uiParameters. Every view's visibility is assigned on both outcomes, so a cell filled
 * earlier does not keep stale content.
 */
package com.obvizo.v2.core.widgets.content.videos.fillers

import android.view.View
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.CellContentFiller
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.content.GBVideo
import com.obvizo.v2.core.widgets.content.videos.data.GBWidgetVideo
import com.obvizo.v2.core.widgets.content.videos.views.WVideoVisualCardsCell

class WVideoVisualCardsFiller(cell: WVideoVisualCardsCell):
    CellContentFiller<WVideoVisualCardsCell, GBWidgetVideo, WVideoVisualCardsCell.WVideoVisualCardsCellUIParameters>(cell) {

    /**
     * Holds the parameters from the latest fillCellWithInfo call; it is assigned on every call,
     * even when mCell is null.
     */
    private var uiParams: WVideoVisualCardsCell.WVideoVisualCardsCellUIParameters? = null

    override fun fillCellWithInfo(
        objectData: GBWidgetVideo,
        uiParams: WVideoVisualCardsCell.WVideoVisualCardsCellUIParameters,
        configureViews: Boolean
    ): WVideoVisualCardsCell? {

        this.uiParams = uiParams
        // With no cell the method fills nothing and returns null; otherwise it returns the same
        // cell after filling it.
        mCell?.let { cell ->

            if (configureViews) {
                // The cell's UI is rebuilt from the parameters only when configureViews is true;
                // otherwise only the content below changes.
                cell.initUI(uiParams)
            }

            val video: GBVideo = objectData.video

            //DURATION
            val showDuration = (video.length > 0 && cell.uiParameters.mShowDuration && Utils.isStringNonNull(video.duration))
            // The duration appears only with a positive length, the duration option on and a
            // non-null duration string; failing any of these hides the view.
            if (showDuration) {
                cell.mDuration.setText(video.duration)
            }
            cell.mDuration.visibility = if (showDuration) View.VISIBLE else View.GONE

            //INFOS TOP
            val showInfosTop = (cell.uiParameters.mInfosTopEnabled && Utils.isStringValid(cell.uiParameters.mInfosTopTemplate))
            val infosTopText = if (showInfosTop) video.replaceTagsInString(cell.uiParameters.mInfosTopTemplate) else null
            // A valid template can still expand to an empty string after tag replacement, so the
            // substituted result is checked again before the view is shown.
            val showInfosTopText = (Utils.isStringValid(infosTopText))

            if (showInfosTopText) {
                cell.mInfosTopView.setText(infosTopText)
            }
            cell.mInfosTopView.visibility = if (showInfosTopText) View.VISIBLE else View.GONE

            //TITLE
            if (video.isAvailableForSubscription) {
                // Items available for subscription use the overload that takes the title font
                // size; all others use the plain overload.
                cell.mTitleView.configurePremiumItem(cell.uiParameters.mTitleFont.size, video.title, false)
            } else {
                cell.mTitleView.configurePremiumItem(video.title, false)
            }

            //INFOS BOTTOM 1
            val showInfosBottom = (cell.uiParameters.mInfosBottomEnabled && Utils.isStringValid(cell.uiParameters.mInfosBottomTemplate))
            val infosBottomText = if (showInfosBottom) video.replaceTagsInString(cell.uiParameters.mInfosBottomTemplate) else null
            val showInfosBottomText = (Utils.isStringValid(infosBottomText))

            if (showInfosBottomText) {
                cell.mInfosBottom1View.setText(infosBottomText)
            }
            cell.mInfosBottom1View.visibility = if (showInfosBottomText) View.VISIBLE else View.GONE

            //AUTHOR
            val showAuthor = cell.uiParameters.mShowAuthor
            val authorText = if (showAuthor) {
                video.author
            } else {
                ""
            }
            var showAuthorText = false
            val authorAvatarView: AuthorDefaultAvatarView = cell.mAuthorAvatarView
            // The avatar needs the avatar option and a valid author. With mShowAuthor off,
            // authorText is empty, which also hides the avatar.
            if (cell.uiParameters.mAuthorAvatarEnabled && Utils.isStringValid(authorText)) {
                showAuthorText = true
                authorAvatarView.setAvatarUI(
                        video.authorAvatarUrl,
                        authorText
                )
            }
            authorAvatarView.visibility = if (showAuthorText) View.VISIBLE else View.GONE

            //INFOS BOTTOM 2
            val showInfosBottom2 =
                    (cell.uiParameters.mInfosBottom2Enabled && Utils.isStringValid(cell.uiParameters.mInfosBottom2Template))

            var infosBottom2Text = if (showInfosBottom2) video.replaceTagsInString(cell.uiParameters.mInfosBottom2Template) else null
            // This resets the text to empty so the concatenation below never sees null. In Kotlin,
            // "" + null becomes "null", which would pass the validity check and make the line
            // visible with nothing meaningful in it.
            if (!(cell.uiParameters.mInfosBottom2Enabled && Utils.isStringValid(infosBottom2Text))) {
                infosBottom2Text = ""
            }
            val authorAndInfoBottom2Text: GBTextView = cell.mAuthorNameAndInfosBottom2View
            // The line is hidden only when both parts are empty; for example, author "Ann" with no
            // second info still shows it.
            if (!Utils.isStringValid(authorText + infosBottom2Text)) {
                authorAndInfoBottom2Text.visibility = View.GONE
            } else {
                authorAndInfoBottom2Text.visibility = View.VISIBLE
                authorAndInfoBottom2Text.text = UiUtils.formatAuthorAndInfosBottom2Font(
                        authorText,
                        infosBottom2Text,
                        cell.uiParameters.mAuthorFont,
                        uiParams.mTextFont)
            }

            //MARGINS
            val spacing = if (cell.uiParameters.cellSpacing > 0) cell.uiParameters.cellSpacing/2 else 0
            // Half of cellSpacing goes on each inner side and none on the list's outer edges. A
            // spacing of 10 gives the first item padding (0, 5), middle items (5, 5) and the last
            // item (5, 0); an odd 7 rounds down to 3.
            cell.setPadding(
                    if (objectData.isFirstItem) 0 else spacing,
                    0,
                    if (objectData.isLastItem) 0 else spacing,
                    0)
            return cell
        }
        return null
    }
}

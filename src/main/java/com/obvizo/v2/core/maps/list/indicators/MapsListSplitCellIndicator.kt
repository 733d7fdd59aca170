/*
 * Binds a GBMaps item to a MapsListSplitCell row in a list shown inside a bottom sheet. initCell
 * applies the UI parameters, and refreshCell fills the title, subtitle, address, distance and
 * thumbnail. refreshCell then shares a fixed number of text lines between the title and subtitle.
 * It also uses the item's position and the adapter's item count to choose borders, the divider and
 * extra top padding for the first row.
 */
package com.obvizo.v2.core.maps.list.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.TextLinesLimiterHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.bottomsheet.GBBottomSheet
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.list.views.MapsListSplitCell
import com.obvizo.v2.data.Settings

class MapsListSplitCellIndicator(item: GBMaps) : GBRecyclerViewIndicator<MapsListSplitCell,
        GBMaps,
        MapsListSplitCell.MapsListSplitCellUIParams>(item) {

    /**
     * This is the total number of text lines the title and subtitle may use together.
     */
    private val TOTAL_TEXT_LINES = 4

    override fun getViewCell(context: Context, group: ViewGroup?): MapsListSplitCell {
        return MapsListSplitCell(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<MapsListSplitCell>, uiParameters: MapsListSplitCell.MapsListSplitCellUIParams) {
        gbRecyclerViewHolder.view.initUI(uiParameters)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<MapsListSplitCell>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: MapsListSplitCell.MapsListSplitCellUIParams, position: Int, viewType: Int) {
        val view = viewHolder.view
        // Title
        if (objectData.isAvailableForSubscription) {
            // Items available for subscription use the overload that also takes the title font
            // size.
            view.itemTitleView.configurePremiumItem(uiParameters.mTitleFont.size, objectData.title)
        } else {
            view.itemTitleView.configurePremiumItem(objectData.title)
        }

        //Subtitle
        val subtitleTemplate = Settings.getGbsettingsSectionsInfosTemplate(uiParameters.mSectionId)
        // Visibility is set in every branch because recycled views keep the state of the last item
        // they showed.
        if (uiParameters.mShowInfos && Utils.isStringValid(subtitleTemplate)) {
            val subTitle = objectData.replaceTagsInString(subtitleTemplate)
            if (Utils.isStringValid(subTitle)) {
                view.subtitle.visibility = View.VISIBLE
                view.subtitle.text = subTitle
            } else {
                view.subtitle.visibility = View.GONE
            }
        } else {
            view.subtitle.visibility = View.GONE
        }
        // Address
        if (uiParameters.mShowAddress) {
            if (Utils.isStringNonNull(objectData.address)) {
                view.addressContainer.visibility = View.VISIBLE
                view.address.configureCustomItem(22, UiUtils.generateSettingsColoredIconBitmap("location", uiParameters.mTextFont.color), objectData.address)
            } else {
                view.addressContainer.visibility = View.GONE
            }
        }
        // Distance
        if (Utils.isStringValid(objectData.distanceString) && !Settings.getGbsettingsSectionDistancedisabled(uiParameters.mSectionId)) {
            // Subscription items that are not the full version hide the distance even when one is
            // known.
            if (objectData.isAvailableForSubscription && !objectData.isFullVersion) {
                view.distance.visibility = View.GONE
            } else {
                view.distance.visibility = View.VISIBLE
                view.distance.text = objectData.distanceString
            }
        } else {
            view.distance.visibility = View.GONE
        }
        // Limit text lines
        // Share the available lines between the title and, when shown, the subtitle
        val builder = TextLinesLimiterHandler.TextLinesLimiterBuilder().setObservedView(view).addRule(view.itemTitleView.titleView, 0, 3).setMaxLines(TOTAL_TEXT_LINES)
        // The subtitle rule is added only when the subtitle is visible, so a hidden subtitle takes
        // no share of the lines. It must run after the subtitle visibility is decided above.
        if (view.subtitle.visibility != View.GONE) {
            builder.addRule(view.subtitle, 1, 2)
        }
        builder.build()

        // Load thumb
        if (uiParameters.mShowThumb) {
            // The thumbnail is loaded only when mShowThumb is set, with the default bitmap passed
            // as well.
            DataManager.instance().loadItemImage(objectData.largeThumbnailByDensity, view.icon, uiParameters.mDefaultBitmap)
        }

        // Show borders on the sides whose margin is set
        val showLeftMargin = uiParameters.mMarginLeft > 0
        // Left and right borders depend only on the margins. The top border appears only on the
        // first row and the bottom border only on the last. For example, with 5 items and
        // mMarginBottom > 0, only position 4 gets a bottom border.
        val showTopMargin = (uiParameters.mMarginTop > 0) && (position == 0)
        val showRightMargin = uiParameters.mMarginRight > 0
        val showBottomMargin = (uiParameters.mMarginBottom > 0) && (position == adapter.gbItemsCount - 1)
        view.showBorders(showLeftMargin, showTopMargin, showRightMargin, showBottomMargin)

        // Show divider if it's not the last cell
        val showDivider = position != adapter.gbItemsCount - 1
        view.showDivider(showDivider)

        // Add top padding to the first item to leave room for the bottom sheet grapple
        if (position == 0) {
            // The padding is the grapple height plus the common padding dimension.
            val topPadding = GBBottomSheet.grappleHeight + view.resources.getDimensionPixelOffset(R.dimen.common_padding)
            view.setCustomTopPadding(topPadding)
        }
    }

    override fun getUIParameters(sectionId: String): MapsListSplitCell.MapsListSplitCellUIParams {
        return MapsListSplitCell.MapsListSplitCellUIParams().generateParameters(sectionId)
    }

}

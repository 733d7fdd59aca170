/*
 * Binds one GBEvent to an EventListCondensedCell row in a recycler list. The framework gets a new
 * cell from getViewCell and configures it once through initCell. refreshCell then fills the
 * thumbnail, title, date, address and buy button from objectData, and sets spacing and separators
 * from the row's position. Parameters come per section id from getUIParameters, and
 * setMIsLastInGroup must be called before refreshCell for group spacing to apply.
 */
package com.obvizo.v2.core.events.list.indicator

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.EventUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.events.list.views.EventListCondensedCell
import com.obvizo.v2.core.events.list.views.EventListCondensedCell.EventListCondensedCellUIParameters
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class EventListCondensedIndicator :
    GBRecyclerViewIndicator<EventListCondensedCell, GBEvent, EventListCondensedCell.EventListCondensedCellUIParameters> {
    /**
     * Read only in refreshCell, where it hides the separator and adds a gap below the last row of
     * a group.
     */
    private var mIsLastInGroup = false

    constructor(item: GBEvent) : super(item)

    fun setMIsLastInGroup(isLastInGroup: Boolean) {
        mIsLastInGroup = isLastInGroup
    }

    override fun getViewCell(context: Context, parent: ViewGroup): EventListCondensedCell {
        return EventListCondensedCell(context)
    }

    override fun initCell(
        gbRecyclerViewHolder: GBRecyclerViewHolder<EventListCondensedCell>,
        uiParameters: EventListCondensedCellUIParameters
    ) {
        gbRecyclerViewHolder.view!!.initUI(uiParameters)

        // Sections without horizontal margins get a transparent cell background.
        if (!uiParameters.hasHorizontalMargins()) {
            gbRecyclerViewHolder.view!!.mCellBackgroundView.bgColor = Color.TRANSPARENT
        }
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<EventListCondensedCell>,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParameters: EventListCondensedCellUIParameters,
        position: Int,
        viewType: Int
    ) {
        val view = viewHolder.view

        // Thumbnail
        if (uiParameters.mShowThumb) {
            // The shadow is shown only when a thumbnail URL exists, and the loader then fills
            // mThumbView, reporting to ThumbListener. When mShowThumb is false, the shadow's
            // visibility is left as it was.
            if (Utils.isStringValid(objectData.largeThumbnailByDensity)) {
                view!!.mThumbShadow.visibility = View.VISIBLE
                GBImageLoader.init()
                    .url(objectData.largeThumbnailByDensity)
                    .displayInto(view.mThumbView)
                    .useCache()
                    .noResize()
                    .listener(ThumbListener(view))
                    .loadImage()
            } else {
                view!!.mThumbShadow.visibility = View.GONE
            }
        }

        // Title
        val title = view!!.mTitleTextView
        if (Utils.isStringNonNull(objectData.title)) {
            title.visibility = View.VISIBLE
            // Subscription events use the overload that also takes the title font size, and other
            // events pass only the title.
            if (objectData.isAvailableForSubscription) {
                title.configurePremiumItem(uiParameters.mTitleFont.size, objectData.title)
            } else {
                title.configurePremiumItem(objectData.title)
            }
        } else title.visibility = View.GONE

        // Date
        if (uiParameters.mShowDate) {
            var date = Utils.getEventFormattedHour(objectData, uiParameters.mBulletDisplay)
            view.mDateContainer.visibility = View.VISIBLE

            // Date icon
            if (EventUtils.isEventAllDayAndSingleDay(objectData) && uiParameters.mBulletDisplay !== SettingsConstants.BulletDisplayType.HOUR) {
                view.mDateIconView.visibility = View.VISIBLE
                date = Languages.getEventsAllDay()
            } else view.mDateIconView.visibility = View.GONE
            if (Utils.isStringValid(date)) {
                view.mDateTextView.text = date
            } else view.mDateContainer.visibility = View.GONE
        }

        // Address
        if (uiParameters.mShowAddress && Utils.isStringValid(objectData.address)) {
            view.mAddressTextView.text = objectData.address
            view.mAddressContainer.visibility = View.VISIBLE
        } else view.mAddressContainer.visibility = View.GONE

        // Buy button
        val buyButton = view.mActionButton
        // The button needs both a shop URL and the section's buy-button setting. The click casts
        // the view's context to Activity, so the cell must be hosted directly in an Activity.
        if (Utils.isStringValid(objectData.shopUrl) && Settings.getGbsettingsSectionsBuyButtonEnabled(
                uiParameters.mSectionId
            )
        ) {
            buyButton.text = Languages.getBuyTicket()
            buyButton.visibility = View.VISIBLE
            buyButton.setOnClickListener {
                GBLinksManager.instance().processLink(
                    view.context as Activity,
                    objectData.shopUrl,
                    uiParameters.mSectionId,
                    false
                )
            }
        } else buyButton.visibility = View.GONE

        // Spacing and separator
        val bottomSpacing = 0

        // In margined sections, every row except the first gets top spacing equal to the larger of
        // the minimum dimension and the left margin. For example, a 16px margin over an 8px
        // minimum gives 16px. Separators are never shown in this mode.
        if (uiParameters.hasHorizontalMargins()) {
            view.applyCellTopSpacing(
                if (position != 0) Math.max(
                    view.resources.getDimensionPixelSize(R.dimen.event_condensed_cell_spacing_minimum),
                    uiParameters.mMarginLeft
                ) else 0
            )
            view.showSeparator(false)
        } else {
            // The separator is hidden on the adapter's last item and on a group's last row.
            view.showSeparator(!(position == adapter.gbItemsCount - 1 || mIsLastInGroup))
        }
        // A group's last row that is not the final item gets the larger of the gutter and twice
        // the left margin. For example, a 24px gutter and a 16px margin give 32px; every other row
        // gets 0.
        view.applyBottomSpacing(
            if (mIsLastInGroup && position != adapter.gbItemsCount - 1) Math.max(
                view.resources.getDimensionPixelOffset(R.dimen.event_condensed_cell_gutter),
                uiParameters.mMarginLeft * 2
            ) else bottomSpacing
        )
    }

    override fun getUIParameters(sectionId: String): EventListCondensedCellUIParameters {
        // Builds a fresh parameter object for the section on every call.
        return EventListCondensedCellUIParameters().generateParameters(sectionId)
    }
}

/*
 * Binds a map place to an immersive card-banner cell in a recycler list. getUIParameters builds
 * the cell's parameters from the widget's section and id, getViewCell creates the cell, initCell
 * applies the parameters, and refreshCell fills it from the place: background image, bookmark
 * toggle, distance, template-driven info lines, title, address and horizontal spacing. The
 * bookmark icon stays in step with favorites through FavoritesManager's shared live data, observed
 * with the cell's context as lifecycle owner. updateBookmarkIcon picks the icon and tint for a
 * given favorite state.
 */
package com.obvizo.v2.core.widgets.content.maps.indicators

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.content.maps.data.GBWidgetMap
import com.obvizo.v2.core.widgets.content.maps.views.WMapImmersiveCardBannerCell

class GBWidgetMapImmersiveCardBannerIndicator(gbItem: GBWidgetItem) : WidgetBaseIndicator(gbItem) {

    /**
     * The sectionId argument is ignored; the parameters are keyed by the data's parent widget
     * section id and widget id instead.
     */
    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        val params = WMapImmersiveCardBannerCell.WMapImmersiveCardBannerCellUIParameters()
        return params.generateWidgetParameters(objectData.parentWidgetSectionId, objectData.widgetId)
    }

    /**
     * Narrows the base data to GBWidgetMap; data of any other type throws ClassCastException here.
     */
    override fun getObjectData(): GBWidgetMap {
        return super.getObjectData() as GBWidgetMap
    }

    override fun getViewCell(context: Context, parent: ViewGroup): View {
        return WMapImmersiveCardBannerCell(context)
    }

    override fun initCell(
        gbRecyclerViewHolder: GBRecyclerViewHolder<View>,
        uiParameters: CommonListCellBaseUIParameters
    ) {
        // Both casts assume the holder's view came from getViewCell and the parameters from
        // getUIParameters.
        val cell = gbRecyclerViewHolder.itemView as WMapImmersiveCardBannerCell
        val uiParams = uiParameters as WMapImmersiveCardBannerCell.WMapImmersiveCardBannerCellUIParameters
        cell.initUI(uiParams)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<*>,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParameters: CommonListCellBaseUIParameters,
        position: Int,
        viewType: Int
    ) {
        // The base refresh runs first; everything below then overwrites the cell's views for this
        // place.
        super.refreshCell(viewHolder, adapter, uiParameters, position, viewType)
        val cell = viewHolder.view as WMapImmersiveCardBannerCell
        val params = uiParameters as WMapImmersiveCardBannerCell.WMapImmersiveCardBannerCellUIParameters
        val objectData = this.objectData
        val itemData = objectData.place

        // Load item picture
        GBImageLoader.init().url(itemData.getXLargeThumbnailByDensity()).displayInto(cell.mBackgroundImageView).defaultBitmap(uiParameters.mDefaultBitmap)
            .useCache().noResize().loadImage()

        if (params.mShowToolbar) {
            cell.mImageActionIcon.visibility = View.VISIBLE
            updateBookmarkIcon(cell.mImageActionIcon, DataManager.instance().isFavorite(itemData), params)

            // Set observer to update favorite action image
            cell.mFavoriteObserver?.let { FavoritesManager.favoriteUpdateLiveData.removeObserver(it) }
            // With the removal just above, a recycled cell holds one observer at a time, so old
            // observers bound to a previous place stop repainting this icon. The cast requires the
            // cell's context to be a LifecycleOwner, and the observer is stored on the cell for
            // the next refresh to remove.
            FavoritesManager.favoriteUpdateLiveData.observe(cell.context as LifecycleOwner, Observer<FavoritesManager.FavoriteUpdate> {
                updateBookmarkIcon(cell.mImageActionIcon, DataManager.instance().isFavorite(itemData), params)
            }.also { cell.mFavoriteObserver = it })

            // Add items to bookmark
            cell.mImageActionIcon.setOnClickListener { v: View? ->
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, v)
                // Toggles the favorite and repaints the icon at once, without waiting for the
                // live-data update. Stats are tracked only when a favorite is added, not when one
                // is removed.
                if (DataManager.instance().isFavorite(itemData)) {
                    DataManager.instance().deleteFavorite(itemData)
                    updateBookmarkIcon(cell.mImageActionIcon, false, params)
                } else {
                    DataManager.instance().addFavorite(itemData, uiParameters.mSectionId)
                    StatsManager.getInstance().trackItemFavorite(itemData, uiParameters.mSectionId, itemData.thumbnail)
                    updateBookmarkIcon(cell.mImageActionIcon, true, params)
                }
            }
        } else {
            // With the toolbar off, the icon is hidden and its click listener and observer from an
            // earlier refresh are left as they were.
            cell.mImageActionIcon.visibility = View.GONE
        }
        // the bookmark button's word, beside it
        cell.findViewById<TextView>(R.id.immersive_cell_action_word).apply {
            // The word copies the icon's visibility, so it disappears with the toolbar. Its click
            // is forwarded to the icon, so both share one toggle path.
            visibility = cell.mImageActionIcon.visibility
            setTextColor(params.mActionIconColor)
            setOnClickListener { cell.mImageActionIcon.performClick() }
        }


        // Distance
        cell.mDistance.visibility =
            if (!Utils.isStringValid(itemData.getDistanceString()) || !itemData.isFullVersion()) View.GONE else View.VISIBLE
        // Distance shows only when the distance string is valid and the place is a full version;
        // otherwise the view stays GONE and keeps its old text.
        if (cell.mDistance.visibility == View.VISIBLE) {
            cell.mDistance.setText(itemData.getDistanceString())
        }


        // general informations infos-top
        cell.mInfosTopView
            .visibility = View.GONE
        // Hidden first so a recycled cell never keeps the previous place's line. It is shown only
        // when enabled, the template is valid, and the text left after tag replacement is still
        // valid.
        if (params.mInfosTopEnabled && Utils.isStringValid(params.mInfosTopTemplate)) {
            val infoTopData = itemData.replaceTagsInString(params.mInfosTopTemplate)
            if (Utils.isStringValid(infoTopData)) {
                cell.mInfosTopView.visibility = View.VISIBLE
                cell.mInfosTopView.setText(infoTopData)
            }
        }

        // title
        if (itemData.isAvailableForSubscription()) {
            // Subscription items use the overload that also takes the title font size.
            cell.mTitleView.configurePremiumItem(uiParameters.mTitleFont.size, itemData.getTitle(), false)
        } else {
            cell.mTitleView.configurePremiumItem(itemData.getTitle(), false)
        }

        // general informations infos-bottom 1
        cell.mInfosBottom1View
            .visibility = View.GONE
        // Same three-step check as the top info line, using the bottom template.
        if (params.mInfosBottom1Enabled && Utils.isStringValid(params.mInfosBottom1Template)) {
            val infoBottomData = itemData.replaceTagsInString(params.mInfosBottom1Template)
            if (Utils.isStringValid(infoBottomData)) {
                cell.mInfosBottom1View.visibility = View.VISIBLE
                cell.mInfosBottom1View.setText(infoBottomData)
            }
        }

        // address
        if (params.mShowAddress) {
            // The location pin is tinted with the text font colour, so it matches the address
            // text.
            if (Utils.isStringValid(itemData.getAddress())) {
                cell.mBottomInfoContainer.visibility = View.VISIBLE
                val pinBitmap = UiUtils.generateSettingsColoredIconBitmap("location", uiParameters.mTextFont.color)
                cell.mBottomInfoIcon.background = BitmapDrawable(cell.getResources(), pinBitmap)
                cell.mBottomInfoText.text = itemData.getAddress()
            } else {
                cell.mBottomInfoContainer.visibility = View.GONE
            }
        } else {
            cell.mBottomInfoContainer.visibility = View.GONE
        }


        // Cell spacing calculations
        val cellSpacing = if (params.cellSpacing > 0) params.cellSpacing / 2 else 0
        // Each inner edge gets half the spacing, and the list's outer edges get none. With spacing
        // 24 the first item pads (0, 12), a middle item (12, 12) and the last item (12, 0). A lone
        // item that is both first and last gets (0, 0). Odd spacing rounds down: 25 gives 12. Zero
        // or negative spacing gives no padding.
        val left = if (objectData.isFirstItem) 0 else cellSpacing
        val right = if (objectData.isLastItem) 0 else cellSpacing
        cell.setPadding(left, 0, right, 0)
    }

    /**
     * Used both on refresh and after a toggle, so the icon always shows the action still
     * available: remove when favorited, add otherwise.
     */
    fun updateBookmarkIcon(
        favoriteImageView: GBImageView,
        isFavorite: Boolean,
        uiParameters: WMapImmersiveCardBannerCell.WMapImmersiveCardBannerCellUIParameters
    ) {
        if (isFavorite) {
            favoriteImageView.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_remove"))
            // SRC_IN keeps the bitmap's shape and replaces its colour, with the selected colour
            // for favorites and the normal action colour otherwise.
            favoriteImageView.setColorFilter(uiParameters.mActionIconSelectedColor, PorterDuff.Mode.SRC_IN)
        } else {
            favoriteImageView.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_add"))
            favoriteImageView.setColorFilter(uiParameters.mActionIconColor, PorterDuff.Mode.SRC_IN)
        }
    }
}

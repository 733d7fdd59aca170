/*
 * Binds one map place from a widget item into a WMapVisualCell. getViewCell creates the cell,
 * initCell applies the widget's UI parameters to it, and refreshCell fills it from
 * objectData.place: slideshow, title, info line, address, distance badge and favorite toggle.
 * getUIParameters builds WMapVisualCellUIParameters, and both initCell and refreshCell cast the
 * parameters they receive back to that type, so the parameters must come from this indicator.
 */
package com.obvizo.v2.core.widgets.content.maps.indicators

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.widgets.GBWidgetGrenadineIndicator
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.maps.data.GBWidgetMap
import com.obvizo.v2.core.widgets.content.maps.views.WMapVisualCell
import com.obvizo.v2.data.Settings

class GBWidgetMapVisualListIndicator(gbItem: GBWidgetItem) : GBWidgetGrenadineIndicator(gbItem) {

    private val TAG = GBWidgetMapVisualListIndicator::class.simpleName

    /**
     * Most visibility branches below set VISIBLE in one case and GONE in the other, so a cell
     * bound again for another place does not keep the previous place's subtitle, distance or icon
     * state.
     */
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: CommonListCellBaseUIParameters, position: Int, viewType: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, viewType)
        val cell = viewHolder.view as WMapVisualCell
        val place = objectData.place
        val currentParameters : WMapVisualCell.WMapVisualCellUIParameters = uiParameters as WMapVisualCell.WMapVisualCellUIParameters

        // Passes the section's slideshow limit and the default bitmap along with the place's
        // images.
        cell.mSlideShowCell.setPicturesInSlideshow(objectData.place.images, Settings.getGbsettingsSectionsSlideshowLimit(uiParameters.mSectionId),
                uiParameters.mDefaultBitmap)

        // Places available for subscription use the overload that also takes the title font size.
        if (place.isAvailableForSubscription) {
            cell.mTitleView.configurePremiumItem(uiParameters.mTitleFont.size, place.title, false)
        } else {
            cell.mTitleView.configurePremiumItem(place.title, false)
        }

        val infoTemplate = WidgetsSettings.getGbsettingsWidgetsInfosTemplate(currentParameters.mWidgetId)
        // The subtitle shows only when infos are enabled, the widget's template is valid and the
        // text left after tag replacement is still valid. For example, a valid template whose tags
        // all resolve to nothing gives an invalid string, so the subtitle is hidden.
        if (currentParameters.mInfosEnabled) {
            if (Utils.isStringValid(infoTemplate)) {
                place.replaceTagsInString(infoTemplate).also { templateTitle ->
                    if (Utils.isStringValid(templateTitle)) {
                        cell.mSubTitle.visibility = View.VISIBLE
                        cell.mSubTitle.text = templateTitle
                    } else {
                        cell.mSubTitle.visibility = View.GONE
                    }
                }
            } else {
                cell.mSubTitle.visibility = View.GONE
            }
        } else {
            cell.mSubTitle.visibility = View.GONE
        }

        //Address
        if (currentParameters.mShowAddress) {
            if (Utils.isStringValid(place.address)) {
                cell.mBottomInfoContainer.visibility = View.VISIBLE
                cell.mBottomInfoIcon.background = BitmapDrawable(cell.resources, UiUtils.generateSettingsColoredIconBitmap("location", uiParameters.mTextFont.color))
                cell.mBottomInfoText.text = place.address
            } else {
                cell.mBottomInfoContainer.visibility = View.GONE
            }
        }

        //Distance Display
        if (Utils.isStringValid(place.distanceString) && !Settings.getGbsettingsSectionDistancedisabled(uiParameters.mSectionId)) {
            // A subscription place shows its distance only when isFullVersion is true. For
            // example, isAvailableForSubscription true with isFullVersion false hides the badge.
            if (!place.isAvailableForSubscription || (place.isFullVersion))
            {
                GBLog.d(TAG, place.distanceString)
                cell.getSlideshowBottomRightInfo().visibility = View.VISIBLE
                cell.getSlideshowBottomRightInfo().text = place.distanceString
            }else{
                cell.getSlideshowBottomRightInfo().visibility = View.GONE
            }

        } else {
            GBLog.d(TAG, "NO GEOLOC")
            cell.getSlideshowBottomRightInfo().visibility = View.GONE
        }

        //top favorite button
        if (currentParameters.mShowToolbar) {
            // The icon offers the opposite action: remove when the place is already a favorite,
            // add otherwise.
            if (DataManager.instance().isFavorite(place)) {
                cell.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_remove"))
            } else {
                cell.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_add"))
            }
            // Keep the bookmark icon in sync when favorites change elsewhere
            cell.mFavoriteObserver?.let { FavoritesManager.favoriteUpdateLiveData.removeObserver(it) }
            // The cell's context must be a LifecycleOwner or this cast throws. The observer
            // re-reads the favorite state of the place captured in this bind. It is stored on the
            // cell so the next bind can remove it before adding its own, which keeps observers
            // from piling up on the LiveData.
            FavoritesManager.favoriteUpdateLiveData.observe((cell.context as LifecycleOwner), Observer<FavoritesManager.FavoriteUpdate> {
                if (DataManager.instance().isFavorite(place)) {
                    cell.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_remove"))
                } else {
                    cell.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_add"))
                }
            }.also { cell.mFavoriteObserver = it })
            cell.mSlideShowCell.mTopRightActionContent.findViewById<View>(R.id.visual_grenadine_slideshow_topRight_word).visibility = View.VISIBLE
            // The click toggles the favorite and sets the icon at once. Only adding a favorite
            // records a stats event, with the section id and the thumbnail.
            cell.mSlideShowCell.mTopRightActionContent.setOnClickListener { view: View? ->
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, view)
                if (DataManager.instance().isFavorite(place)) {
                    DataManager.instance().deleteFavorite(place)
                    cell.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_add"))
                } else {
                    DataManager.instance().addFavorite(place, uiParameters.mSectionId)
                    StatsManager.getInstance().trackItemFavorite(place, uiParameters.mSectionId, place.thumbnail)
                    cell.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_remove"))
                }
            }
        }

    }

    override fun getViewCell(context: Context, parent: ViewGroup): WMapVisualCell {
        return WMapVisualCell(context)
    }

    /**
     * Runs the base setup first, then lets the cell configure its views from the widget
     * parameters.
     */
    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<View>, uiParameters: CommonListCellBaseUIParameters) {
        super.initCell(gbRecyclerViewHolder, uiParameters)
        val cell = gbRecyclerViewHolder.view as WMapVisualCell
        cell.initUI(uiParameters as WMapVisualCell.WMapVisualCellUIParameters)
    }

    /**
     * Parameters come from the widget item's parent section id and widget id, not from the
     * sectionId argument.
     */
    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters? {
        return WMapVisualCell.WMapVisualCellUIParameters().generateWidgetParameters(widgetItem.parentWidgetSectionId, widgetItem.widgetId)
    }

    /**
     * Narrows the base object data to GBWidgetMap; any other data type makes this cast throw.
     */
    override fun getObjectData(): GBWidgetMap {
        return super.getObjectData() as GBWidgetMap;
    }
}

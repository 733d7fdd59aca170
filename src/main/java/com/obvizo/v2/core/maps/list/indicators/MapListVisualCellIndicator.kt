/*
 * Binds a GBMaps item to a MapsListVisualCell row in a recycler list. getViewCell creates the
 * cell, and initCell applies the section's UI parameters and margins to it. refreshCell then fills
 * the cell from objectData: the slideshow, title, subtitle, address, distance and a bookmark
 * toggle. The UI parameters come from getUIParameters for a section id, and several per-section
 * switches are also read from Settings using uiParameters.mSectionId.
 */
package com.obvizo.v2.core.maps.list.indicators

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.maps.list.views.MapsListVisualCell
import com.obvizo.v2.data.Settings

class MapListVisualCellIndicator(item: GBMaps) : GBRecyclerViewIndicator<MapsListVisualCell,
        GBMaps,
        MapsListVisualCell.MapsListVisualCellUIParams>(item) {
    private val TAG = MapListVisualCellIndicator::class.java.simpleName

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<MapsListVisualCell>, gbBaseRecyclerAdapter: GBBaseRecyclerAdapter<*>?, uiParameters: MapsListVisualCell.MapsListVisualCellUIParams, position: Int, viewType: Int) {
        val view = viewHolder.view
        // Slideshow
        val slideshowCell = view.mSlideShowCell
        // The number of slideshow pictures is capped by the section's slideshow limit, and the
        // default bitmap is passed along with the images.
        slideshowCell.setPicturesInSlideshow(objectData.images,
                Settings.getGbsettingsSectionsSlideshowLimit(uiParameters.mSectionId), uiParameters.mDefaultBitmap)
        // Item title
        if (objectData.isAvailableForSubscription) {
            // Items available for subscription use the overload that also takes the title font
            // size.
            view.mTitleView.configurePremiumItem(uiParameters.mTitleFont.size, objectData.title, false)
        } else {
            view.mTitleView.configurePremiumItem(objectData.title, false)
        }

        //Subtitle
        val subtitleTemplate = Settings.getGbsettingsSectionsInfosTemplate(uiParameters.mSectionId)
        // The subtitle shows only when infos are enabled and the section has a valid template. Tag
        // replacement can still produce an invalid string, in which case it is hidden. Every
        // branch sets visibility because recycled views keep the state of the last item they
        // showed.
        if (uiParameters.mInfosEnabled && Utils.isStringValid(subtitleTemplate)) {
            val subTitle = objectData.replaceTagsInString(subtitleTemplate)
            if (Utils.isStringValid(subTitle)) {
                view.mSubTitle.visibility = View.VISIBLE
                view.mSubTitle.text = subTitle
            } else {
                view.mSubTitle.visibility = View.GONE
            }
        } else {
            view.mSubTitle.visibility = View.GONE
        }
        // Address
        // Bottom view
        if (uiParameters.mShowAddress) {
            if (Utils.isStringNonNull(objectData.address)) {
                view.mBottomInfoContainer.visibility = View.VISIBLE

                // The location icon is tinted with the text font colour so it matches the address
                // text.
                val bitmap = UiUtils.generateSettingsColoredIconBitmap("location", uiParameters.mTextFont.color)
                view.mBottomInfoIcon.background = BitmapDrawable(view.resources, bitmap)

                view.mBottomInfoText.text = objectData.address
            } else {
                view.mBottomInfoContainer.visibility = View.GONE
            }
        }
        // Distance
        if (Utils.isStringValid(objectData.distanceString) && !Settings.getGbsettingsSectionDistancedisabled(uiParameters.mSectionId)) {
            // Subscription items that are not the full version hide the distance even when one is
            // known.
            if (objectData.isAvailableForSubscription && !objectData.isFullVersion) {
                view.slideshowBottomRightInfo.visibility = View.GONE
            } else {
                GBLog.d(TAG, objectData.distanceString)
                view.slideshowBottomRightInfo.visibility = View.VISIBLE
                view.slideshowBottomRightInfo.text = objectData.distanceString
            }
        } else {
            GBLog.d(TAG, "NO GEOLOC")
            view.slideshowBottomRightInfo.visibility = View.GONE
        }
        // Top Right toolbar
        if (uiParameters.mShowToolbar) {
            // The icon shows the favourite state at bind time.
            if (DataManager.instance().isFavorite(objectData)) {
                view.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_remove"))
            } else {
                view.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_add"))
            }
            view.mSlideShowCell.mTopRightActionContent.findViewById<View>(R.id.visual_grenadine_slideshow_topRight_word).visibility = View.VISIBLE
            // The click handler checks the favourite state again instead of using the state from
            // bind time, so repeated taps alternate between remove and add and the icon stays in
            // step.
            view.mSlideShowCell.mTopRightActionContent.setOnClickListener {
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, it)

                if (DataManager.instance().isFavorite(objectData)) {
                    DataManager.instance().deleteFavorite(objectData)
                    view.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_add"))
                } else {
                    DataManager.instance().addFavorite(objectData, uiParameters.mSectionId)
                    // Stats are recorded only when a favourite is added, never when it is removed.
                    StatsManager.getInstance().trackItemFavorite(objectData, uiParameters.mSectionId, objectData.thumbnail)
                    view.mSlideShowCell.mTopRightActionIcon.setImageBitmap(UiUtils.generateSettingsIconBitmap("bookmark_remove"))
                }
            }
        }
    }

    override fun getViewCell(context: Context, parent: ViewGroup): MapsListVisualCell = MapsListVisualCell(context)

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<MapsListVisualCell>, uiParameters: MapsListVisualCell.MapsListVisualCellUIParams) {
        val view = gbRecyclerViewHolder.view
        view.initUI(uiParameters)
        // The bottom margin is reset to 0 before setCellMargins applies the section's margins.
        view.mCellMargins.bottom = 0
        view.setCellMargins(uiParameters)
    }

    /**
     * A new parameter object is generated from the section id on each call.
     */
    override fun getUIParameters(sectionId: String): MapsListVisualCell.MapsListVisualCellUIParams =
            MapsListVisualCell.MapsListVisualCellUIParams().generateParameters(sectionId)

}

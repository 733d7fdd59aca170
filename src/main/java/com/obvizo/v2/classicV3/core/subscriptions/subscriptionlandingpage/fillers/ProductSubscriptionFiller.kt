/*
 * Fills one subscription product cell with text taken from settings and starts the purchase flow
 * from its button. The product's settings id is looked up in the stored app info. That id selects
 * the title, description and button strings, and each string has its tokens replaced from the
 * GBProductDetails. The button opens a parental gate first, and the subscription process starts
 * only after the gate passes. Spacing is then set by layout mode and cell position.
 */
package com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.fillers

import android.view.View
import android.widget.RelativeLayout

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.GBApplication
import com.obvizo.v2.classicV3.R
import com.obvizo.v2.classicV3.core.parentalgate.GBParentalGatePopupManager
import com.obvizo.v2.classicV3.core.subscriptions.GBSubscriptionManager
import com.obvizo.v2.classicV3.core.subscriptions.models.GBProductDetails
import com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.views.ProductSubscriptionView
import com.obvizo.v2.classicV3.core.subscriptions.utils.SubscriptionTokenUtils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.CellContentFiller
import com.obvizo.v2.core.data.appinfo.store.ClassicAppInfoStoreManagement
import com.obvizo.v2.data.Settings

/**
 * isHorizontalDisplay chooses between list spacing and horizontal-row spacing; position 0 is
 * treated as the first cell in both modes.
 */
class ProductSubscriptionFiller(cell: ProductSubscriptionView, private val isHorizontalDisplay: Boolean = false, private val position: Int = 0) :
    CellContentFiller<ProductSubscriptionView, GBProductDetails, BaseUIParameters>(cell)
{

    /**
     * When no cell is held, every step is skipped and null is returned.
     */
    override fun fillCellWithInfo(objectData: GBProductDetails, uiParams: BaseUIParameters, setContentView: Boolean): ProductSubscriptionView? {

        mCell?.let {

            if (setContentView) {
                // Views are built only when setContentView is true, so later fills reuse the views
                // already set up.
                it.initUI(objectData.productId, isHorizontalDisplay)
            }

            val appInfo = ClassicAppInfoStoreManagement.stateData
            // If the app info, the products map or this product is missing, the settings id falls
            // back to an empty one.
            val product = appInfo?.appInfo?.products?.get(objectData.productId)
            val productId = product?.productSettingsId ?: ""

            it.mTitle.text = SubscriptionTokenUtils.replaceTokenInSubscriptionString(Settings.getGbsettingsSubscriptionsSubscriptionContentTitle(productId), objectData)


                val productDescription = Settings.getGbsettingsSubscriptionsSubscriptionContentDescription(productId)
                var unlockText: CharSequence = ""
                // A description holding the trial token is kept only when the product has a trial
                // period. For example, an empty trialPeriod plus a token in the text leaves
                // unlockText empty.
                if (objectData.trialPeriod.isEmpty() && productDescription.contains(SubscriptionTokenUtils.TRIAL_ABO_TOKEN).not()) {
                    unlockText = SubscriptionTokenUtils.replaceTokenInSubscriptionString(productDescription, objectData)
                } else if (objectData.trialPeriod.isNotEmpty()) {
                    unlockText = SubscriptionTokenUtils.replaceTokenInSubscriptionString(productDescription, objectData)
                }

                // An empty text hides the description, so the cell does not keep a blank slot.
                val isVisible = unlockText.isNotEmpty()

                it.mDescription.visibility = if (isVisible) View.VISIBLE else View.GONE
                it.mDescription.text = unlockText
                it.mButton.apply {
                    text = SubscriptionTokenUtils.replaceTokenInSubscriptionString(Settings.getGbsettingsSubscriptionsSubscriptionContentActionButtonTitle(productId), objectData)
                    setOnClickListener {
                        // Starting the subscription sits inside the gate's callback, so it never
                        // runs unless the gate calls back.
                        GBParentalGatePopupManager.init(context) {
                            GBSubscriptionManager.initSubscriptionProcess(context, objectData.productId)
                        }
                    }
                }

            if (isHorizontalDisplay.not()) {
                    // LIST DISPLAY: top spacing for every cell but the first
                    if (position > 0) {
                        // In a list, the first cell keeps its padding and each later cell gets a
                        // 5dp top gap.
                        it.setPadding(0, UiUtils.convertDpToPixel(5f), 0, 0)

                        // The container's top margin is changed only when the shadow setting is
                        // off.
                        if (Settings.getGbsettingsSubscriptionShadowEnabled()==false) {
                            (it.mViewContainer.layoutParams as RelativeLayout.LayoutParams).topMargin = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.landing_small_padding)
                        }
                    }
                }
            else {
                    // HORIZONTAL SCROLLING DISPLAY
                    var mLeftRightPadding = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.landing_page_common_margin)
                    // Only the first horizontal cell gets the common left margin. Later cells zero
                    // their container's left padding and keep its other sides.
                    if (position == 0) {
                        // ADD LEFT PADDING TO FIRST CELL
                        it.setPadding(mLeftRightPadding, 0, 0, 0)
                    } else {
                        // REMOVE LEFT PADDING OF CONTAINER
                        it.mViewContainer.setPadding(0, it.mViewContainer.paddingTop,  it.mViewContainer.paddingRight, it.mViewContainer.paddingBottom)
                    }
                }
        }


        return mCell
    }

}

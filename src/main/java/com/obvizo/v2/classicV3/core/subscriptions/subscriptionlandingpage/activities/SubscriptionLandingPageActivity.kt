/*
 * Shows one ProductSubscriptionView per product in the stored app info, filled with the product's
 * id and trial period. The page closes itself when GBSubscriptionManager reports a paid purchase.
 */
package com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.activities

import android.os.Bundle
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.classicV3.R
import com.obvizo.v2.classicV3.core.subscriptions.GBSubscriptionManager
import com.obvizo.v2.classicV3.core.subscriptions.models.GBProductDetails
import com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.fillers.ProductSubscriptionFiller
import com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.views.ProductSubscriptionView
import com.obvizo.v2.core.data.appinfo.store.ClassicAppInfoStoreManagement

/**
 * The subscription landing page: one cell per product of the settings; it closes once a purchase is paid
 */
class SubscriptionLandingPageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscription_landing_page_activity)

        val container: LinearLayout = findViewById(R.id.landing_products_container)
        // Each step of the chain is null-safe, so missing state, app info or products leave the
        // container empty. The position passed to the filler is the product's index in the map's
        // value order.
        ClassicAppInfoStoreManagement.stateData?.appInfo?.products?.values?.forEachIndexed { position, product ->
            val cell = ProductSubscriptionView(this)
            container.addView(cell)
            ProductSubscriptionFiller(cell, false, position).fillCellWithInfo(GBProductDetails(product.productId, product.trialPeriod), BaseUIParameters(), true)
        }

        // With the activity as owner, updates stop once it is destroyed. LiveData also delivers a
        // value that was set before the page opened, so an earlier paid purchase closes the page
        // at once. An unpaid answer leaves it open.
        GBSubscriptionManager.purchaseLiveData.observe(this) {
            if (it.isPaid) finish()
        }
    }
}

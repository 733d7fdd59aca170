package com.obvizo.v2.modules.classicV3

import com.obvizo.v2.classicV3.core.subscriptions.GBSubscriptionManager

/**
 * The subscriptions module
 */
object GBClassicV3ModuleManager {

    fun getBridgeImplementation() = Bridge

    object Bridge {
        val subscriptionsManager = SubscriptionsManager
    }

    /**
     * The user's subscriptions, as the store's billing answered them
     */
    object SubscriptionsManager {

        /** The products the user paid for */
        fun getUserSubscriptions(): Collection<String> =
            listOfNotNull(GBSubscriptionManager.purchaseLiveData.value?.takeIf { it.isPaid }?.productId)
    }
}

package com.obvizo.v2.classicV3.core.subscriptions

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.getTAG

/**
 * Buys the subscriptions from the store's billing. The billing is a stand-in (see the README's stand-ins): it
 * charges nothing and answers every purchase unpaid, so the premium content stays locked (the backend alone gives
 * an item in full version).
 */
object GBSubscriptionManager {

    private val TAG = getTAG(this)

    /** A purchase the store answered: the product and whether it is paid */
    data class Purchase(val productId: String, val isPaid: Boolean)

    /** The store's answer to the last purchase started: the landing page closes once it is paid */
    val purchaseLiveData = MutableLiveData<Purchase>()

    fun initSubscriptionProcess(context: Context, productId: String) {
        GBLog.d(TAG, "Purchase of $productId started: the store answers unpaid")
        purchaseLiveData.value = Purchase(productId, false)
    }
}

package com.obvizo.v2.classicV3.core.subscriptions.utils

import com.obvizo.v2.classicV3.core.subscriptions.models.GBProductDetails

/**
 * Fills the subscription texts of the settings with the product's details
 */
object SubscriptionTokenUtils {

    /** Stands for the product's free trial period, e.g. "Free for [TRIAL_ABO]" */
    const val TRIAL_ABO_TOKEN = "[TRIAL_ABO]"

    fun replaceTokenInSubscriptionString(text: String, product: GBProductDetails): CharSequence =
        text.replace(TRIAL_ABO_TOKEN, product.trialPeriod)
}

package com.obvizo.v2.classicV3.core.subscriptions.models

/**
 * A subscription product as the store sells it: its store id and its free trial period ("" when it has none)
 */
data class GBProductDetails(val productId: String, val trialPeriod: String)

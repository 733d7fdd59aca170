package com.obvizo.v2.core.data.appinfo.store

import com.obvizo.v2.data.Settings

/**
 * The app's info for the store: the subscription products of the settings (gbsettings.subscriptions.<settings id>:
 * productId, the store's id of the product, and trialPeriod, the free trial it gives, e.g. "7 days"), read when asked.
 */
object ClassicAppInfoStoreManagement {

    class Product(val productId: String, val productSettingsId: String, val trialPeriod: String)

    class AppInfo(val products: Map<String, Product>)

    class StateData(val appInfo: AppInfo)

    /** The products by store id, in the settings' order; null when the settings sell none */
    val stateData: StateData?
        get() {
            val subscriptions = Settings.getObject(Settings.getObject().path("gbsettings"), "subscriptions") ?: return null
            val products = LinkedHashMap<String, Product>()
            subscriptions.fields().forEach { (settingsId, product) ->
                val productId = Settings.getString(product, "productId", settingsId)
                products[productId] = Product(productId, settingsId, Settings.getString(product, "trialPeriod", ""))
            }
            return StateData(AppInfo(products))
        }
}

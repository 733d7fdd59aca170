package com.obvizo.v2.core.users.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.modules.classicV3.GBClassicV3ModuleManager

/**
 * The sign-in events of the app's user
 */
object GBApiUserHelper {

    /** What last happened to the user's session */
    enum class UserEventType { UNKNOWN, LOGGEDIN, LOGGEDOUT }

    internal val userEvent = MutableLiveData<UserEventType>()

    fun getUserEventType(): UserEventType = userEvent.value ?: UserEventType.UNKNOWN

    fun getUserEventLiveData(): LiveData<UserEventType> = userEvent

    /** A subscriber sees no ads */
    @JvmStatic
    fun isAdsDisabledForUser(): Boolean =
        GBClassicV3ModuleManager.getBridgeImplementation().subscriptionsManager.getUserSubscriptions().isNotEmpty()
}

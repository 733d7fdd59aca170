package com.obvizo.v2.core.users.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import org.json.JSONObject

/**
 * The signed-in user of the app. The accounts service (outside the app, see the README's stand-ins) signs users in
 * and out through [update]: nobody is signed in until it does.
 */
class GBAppUser private constructor() {

    /** The user's account: {"id", "email", "type": "classic" | "customer" | "classicV3", "attribs": {...}, "groups": [...]} */
    var account: JSONObject? = null
        private set

    private val userUpdate = MutableLiveData(false)

    fun isValidClassicUser() = isValid("classic")

    fun isValidCustomer() = isValid("customer")

    fun isValidClassicUserV3() = isValid("classicV3")

    /**
     * Needs both the type and a non-empty id. With no account this is false.
     */
    private fun isValid(type: String) = account?.optString("type") == type && account?.optString("id").orEmpty().isNotEmpty()

    /**
     * The user's details put in a text: [USER_NAME] (the name of its attribs), [USER_EMAIL] (empty when nobody is signed in)
     */
    fun replaceTagsInString(text: String): String =
        text.replace("[USER_NAME]", account?.optJSONObject("attribs")?.optString("name").orEmpty())
            .replace("[USER_EMAIL]", account?.optString("email").orEmpty())

    /** Emits true each time the user's account changes */
    fun onUserUpdateLiveData(): LiveData<Boolean> = userUpdate

    /** The user who signed in, or null when the user signed out (main thread) */
    fun update(account: JSONObject?) {
        this.account = account
        // The value is always true, so observers read the account itself. setValue must run on the
        // main thread.
        userUpdate.value = true
        GBApiUserHelper.userEvent.value = if (account != null) GBApiUserHelper.UserEventType.LOGGEDIN else GBApiUserHelper.UserEventType.LOGGEDOUT
    }

    companion object {
        private val sInstance = GBAppUser()

        @JvmStatic
        fun instance() = sInstance
    }
}

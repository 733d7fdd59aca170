package com.obvizo.v2.core.html.helpers

import android.app.Activity

import com.obvizo.v2.core.users.data.GBAppUser

import org.json.JSONArray
import org.json.JSONObject

/**
 * The plugin pages' questions about the signed-in user (gb.user)
 */
object PluginUserHelper {

    /**
     * What a user command answers the page with: its callback, with a JSON value
     */
    data class UserResult(val callback: String, val jsonResponse: Any)

    /** The signed-in user's account, as the page gets it: {"id", "email", "attribs": {...}} */
    fun getUserJson(): JSONObject = JSONObject(GBAppUser.instance().account.toString())

    /** {"callback"}: the signed-in user's account, null when nobody is signed in */
    fun getCurrentUser(activity: Activity, postparams: String, listener: (UserResult?) -> Unit) {
        val callback = JSONObject(postparams).optString("callback")
        listener(if (callback.isEmpty()) null else UserResult(callback, if (isSignedIn()) getUserJson() else JSONObject.NULL))
    }

    /** {"callback"}: the access groups of the signed-in user (none when nobody is signed in) */
    fun getAccessLevelsUser(postparams: String, listener: (UserResult?) -> Unit) {
        val callback = JSONObject(postparams).optString("callback")
        val groups = if (isSignedIn()) GBAppUser.instance().account!!.optJSONArray("groups") else null
        listener(if (callback.isEmpty()) null else UserResult(callback, groups ?: JSONArray()))
    }

    private fun isSignedIn() = with(GBAppUser.instance()) { isValidClassicUser() || isValidCustomer() || isValidClassicUserV3() }
}

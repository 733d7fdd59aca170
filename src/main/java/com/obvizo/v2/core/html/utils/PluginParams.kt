/*
 * Holds the permission flags of a plugin page, one per command, plus isPushAnimation, which
 * records how its screen was opened rather than granting anything. Every flag starts false, so a
 * new instance grants nothing until a flag is set on its own or setAllMethodsAccess sets them all
 * at once. The class is Serializable, so an instance can be stored whole, for example as a Bundle
 * extra.
 */
package com.obvizo.v2.core.html.utils

import java.io.Serializable

/**
 * The commands a plugin page may call (each false until granted), and how its screen was opened
 */
class PluginParams : Serializable {

    /** The screen slides in from the side (navigate.push), rather than from the bottom (navigate.modal) */
    var isPushAnimation = false

    var BROWSER_ACCESS = false
    var OPEN_PDF_ACCESS = false
    var GOOGLEPLAY_ACCESS = false
    var MAIL_ACCESS = false
    var TEL_ACCESS = false
    var SMS_ACCESS = false
    var MAPS_ACCESS = false
    var OPENAPP_ACCESS = false
    var GOTOSECTION_ACCESS = false
    var LOCATION_ACCESS = false
    var NAVIGATION_PUSH_ACCESS = false
    var NAVIGATION_MODAL_ACCESS = false
    var NAVIGATION_BACK_ACCESS = false
    var MEDIA_ACCESS = false
    var GET_PREFERENCES_ACCESS = false
    var SET_PREFERENCES_ACCESS = false
    var HTTPREQUEST_ACCESS = false
    var GET_REACHABILITY_ACCESS = false
    var ALERT_ACCESS = false
    var PRINT_ACCESS = false
    var SHARE_ACCESS = false
    var CREATE_SECTION_ACCESS = false
    /**
     * GET_TIMEZONE_OFFSET, GET_USER_INFO and GET_ACCESS_LEVELS have no _ACCESS suffix, but they
     * are flags like the others, and setAllMethodsAccess sets them too.
     */
    var GET_TIMEZONE_OFFSET = false
    var GET_PLAYING_LIVE_SECTION_ACCESS = false
    var GET_USER_INFO = false
    var GET_ACCESS_LEVELS = false

    /** Grants (or denies) every command */
    fun setAllMethodsAccess(access: Boolean) {
        // isPushAnimation is not set here, so granting or denying every command keeps the screen's
        // animation as it was.
        BROWSER_ACCESS = access
        OPEN_PDF_ACCESS = access
        GOOGLEPLAY_ACCESS = access
        MAIL_ACCESS = access
        TEL_ACCESS = access
        SMS_ACCESS = access
        MAPS_ACCESS = access
        OPENAPP_ACCESS = access
        GOTOSECTION_ACCESS = access
        LOCATION_ACCESS = access
        NAVIGATION_PUSH_ACCESS = access
        NAVIGATION_MODAL_ACCESS = access
        NAVIGATION_BACK_ACCESS = access
        MEDIA_ACCESS = access
        GET_PREFERENCES_ACCESS = access
        SET_PREFERENCES_ACCESS = access
        HTTPREQUEST_ACCESS = access
        GET_REACHABILITY_ACCESS = access
        ALERT_ACCESS = access
        PRINT_ACCESS = access
        SHARE_ACCESS = access
        CREATE_SECTION_ACCESS = access
        GET_TIMEZONE_OFFSET = access
        GET_PLAYING_LIVE_SECTION_ACCESS = access
        GET_USER_INFO = access
        // A flag added to the class must also be set here, or setAllMethodsAccess leaves it
        // unchanged.
        GET_ACCESS_LEVELS = access
    }
}

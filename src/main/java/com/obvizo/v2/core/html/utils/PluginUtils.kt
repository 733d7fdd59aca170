package com.obvizo.v2.core.html.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

import com.obvizo.v2.core.data.languages.Languages

/**
 * What the plugin web view shares: reading its commands' parameters, and the JavaScript it sends to the pages
 */
class PluginUtils {

    /**
     * findParam needs a regex with at least one group, or get(1) throws. refractJsonWithEscape
     * doubles backslashes first so the ones it adds are not doubled again. It leaves double quotes
     * as they are, so its result belongs in a single-quoted JavaScript string. The typeof checks
     * keep pages without the function or the gb object from throwing.
     */
    companion object {

        /** The first group of the regex in the command's URL, or the default when it does not match */
        fun findParam(url: String, regex: String, defaultValue: String): String =
            Regex(regex).find(url)?.groupValues?.get(1) ?: defaultValue

        /** Escapes a text (JSON...) to sit in a JavaScript string */
        fun refractJsonWithEscape(json: String): String =
            json.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")

        /** Calls the page's global function, if it has one */
        fun getSafeCallToJsCallback(function: String): String =
            "javascript:if (typeof $function === 'function') { $function(); }"

        /** Runs a call on the toolkit's gb object ("gb.onload();"), if the page loaded the toolkit */
        fun getSafeCallToGbObject(call: String): String =
            "javascript:if (typeof gb !== 'undefined') { $call }"

        /** Shows an alert with an OK button and a cancel one (titled cancelTitle, else the app's "Cancel") */
        fun showAlert(activity: Activity, title: String, message: String, cancelListener: DialogInterface.OnClickListener,
                      okListener: DialogInterface.OnClickListener, okTitle: String, cancelTitle: String?,
                      dismissListener: DialogInterface.OnDismissListener?) {
            // Tapping either button also dismisses the dialog, so dismissListener runs after OK
            // and cancel too. It may be null.
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okTitle, okListener)
                .setNegativeButton(cancelTitle ?: Languages.getCancel(), cancelListener)
                .setOnDismissListener(dismissListener)
                .show()
        }
    }
}

/*
 * Logs debug messages, writing empty text when the message is null.
 */
package com.obvizo.gbuikit.utils

import android.util.Log

object GBUILog {

    fun d(tag: String, message: String?, throwable: Throwable?) {
        Log.d(tag, message ?: "", throwable)
    }
}

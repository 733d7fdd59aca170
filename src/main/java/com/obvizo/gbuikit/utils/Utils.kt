package com.obvizo.gbuikit.utils

object Utils {

    /**
     * A string with some non-blank text
     */
    fun isStringValid(string: String?): Boolean = !string.isNullOrBlank()

    /**
     * A string that is set: not null, not empty and not the text "null"
     */
    fun isStringNonNull(string: String?): Boolean = !string.isNullOrEmpty() && string != "null"
}

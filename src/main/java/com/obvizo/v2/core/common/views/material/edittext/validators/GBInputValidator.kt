package com.obvizo.v2.core.common.views.material.edittext.validators

/**
 * A rule that the text of a form's field must follow, and the message telling the user when it does not
 */
interface GBInputValidator {
    val errorMessage: String

    fun isValid(text: String): Boolean
}

package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.v2.core.data.languages.Languages

/**
 * The field must not be left empty
 */
class GBMandatoryFieldInputValidator : GBInputValidator {
    override val errorMessage: String
        get() = Languages.getFormMandatoryField()

    override fun isValid(text: String): Boolean = text.isNotBlank()
}

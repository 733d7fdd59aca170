package com.obvizo.v2.core.common.views.textfield

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.material.edittext.validators.GBInputValidator
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.core.data.models.settings.GBSettingsField
import com.obvizo.v2.core.data.models.settings.GBSettingsFieldState

/**
 * A form's text field: the text with its title as placeholder, the icons of the field settings at its sides (by state:
 * normal, focused, complete) and a helper line below that tells which rule the text breaks
 */
open class GBTextField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val leftIndicator = ImageView(context)
    val simpleEditText = EditText(context)
    val rightIndicator = ImageView(context)
    val helperView = TextView(context)
    val inputValidators: MutableList<GBInputValidator> = ArrayList()

    private var settings: GBSettingsField? = null
    private var shownState: GBSettingsFieldState? = null
    private var isRtl = false
    private var isError = false
    private var errorColor = Color.RED

    var title: String
        get() = simpleEditText.hint?.toString() ?: ""
        set(value) {
            simpleEditText.hint = value
        }

    var text: String
        get() = simpleEditText.text.toString()
        set(value) = simpleEditText.setText(value)

    var isSingleLine = false
        set(value) {
            field = value
            simpleEditText.isSingleLine = value
        }

    init {
        orientation = VERTICAL
        // the indicators stay at their side of the screen; setGBSettingsField gives them the icons of the reading sides
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.layoutDirection = LAYOUT_DIRECTION_LTR
        row.addView(leftIndicator)
        row.addView(simpleEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(rightIndicator)
        addView(row)
        addView(helperView)
        helperView.visibility = GONE
        simpleEditText.setOnFocusChangeListener { _, _ -> updateIndicators() }
        simpleEditText.doAfterTextChanged {
            if (isError) forceInputValidation()
            updateIndicators()
        }
    }

    fun setGBSettingsField(settings: GBSettingsField, isRtl: Boolean) {
        this.settings = settings
        this.isRtl = isRtl
        errorColor = settings.errorColor
        helperView.setTextColor(errorColor)
        simpleEditText.textDirection = if (isRtl) TEXT_DIRECTION_RTL else TEXT_DIRECTION_LTR
        shownState = null
        updateIndicators()
    }

    /**
     * Leaves room below the field, before the next one
     */
    fun setSpacingEnabled(enabled: Boolean) {
        setPadding(0, 0, 0, if (enabled) 16.getPx() else 0)
    }

    /**
     * Shows the field in error or not: its line in the error colour, and the helper with the message of the first rule
     * the text breaks
     */
    fun setError(isError: Boolean) {
        this.isError = isError
        helperView.text = inputValidators.firstOrNull { !it.isValid(text) }?.errorMessage ?: ""
        helperView.visibility = if (isError && helperView.text.isNotEmpty()) VISIBLE else GONE
        simpleEditText.backgroundTintList = if (isError) ColorStateList.valueOf(errorColor) else null
    }

    /**
     * Checks the text against the validators: in error when one of them fails
     */
    fun forceInputValidation() {
        setError(inputValidators.any { !it.isValid(text) })
    }

    /**
     * The icons of the field's state (focused, complete or normal); its left icon is the one at the reading start
     */
    private fun updateIndicators() {
        val settings = settings ?: return
        val state = when {
            simpleEditText.hasFocus() -> settings.focus
            text.isNotEmpty() -> settings.complete
            else -> settings
        }
        if (state === shownState) return
        shownState = state
        showIcon(if (isRtl) rightIndicator else leftIndicator, state.leftIconKey)
        showIcon(if (isRtl) leftIndicator else rightIndicator, state.rightIconKey)
    }

    private fun showIcon(indicator: ImageView, iconKey: String) {
        indicator.visibility = if (iconKey.isEmpty()) GONE else VISIBLE
        if (iconKey.isNotEmpty()) indicator.setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon(iconKey)))
    }
}

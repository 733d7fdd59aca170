/*
 * Builds a form's single-choice list inside a RadioGroup, which keeps at most one button checked.
 * setGBSettingsField must be called before setRadioButtonList, because the tint color is read only
 * when the buttons are built; rebuilding replaces every button. The choice is read and set by the
 * button's text.
 */
package com.obvizo.v2.core.common.views.radiobutton

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import com.obvizo.v2.core.data.models.settings.GBSettingsSelectionBox

/**
 * A form's list of radio buttons: one choice at most, its button in the colour of the title font
 */
class GBRadioField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val radioGroup = RadioGroup(context)

    private var buttonColor = Color.BLACK

    /** The text of the chosen button, null when none is */
    val selectedRadioText: String?
        get() = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)?.text?.toString()

    init {
        addView(radioGroup, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setGBSettingsField(settings: GBSettingsSelectionBox, isRtl: Boolean) {
        buttonColor = settings.headerTitleFont.color
        layoutDirection = if (isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    fun setRadioButtonList(items: ArrayList<String>) {
        radioGroup.removeAllViews()
        for (item in items) {
            val radioButton = RadioButton(context)
            // A RadioGroup checks its buttons by id, so each button needs a unique generated id
            // for check and checkedRadioButtonId to work.
            radioButton.id = generateViewId()
            radioButton.text = item
            radioButton.buttonTintList = ColorStateList.valueOf(buttonColor)
            radioGroup.addView(radioButton)
        }
    }

    fun selectRadioButton(item: String) {
        // Only the first button with a matching text is checked, and an unknown text leaves the
        // choice as it was.
        radioGroup.children.firstOrNull { (it as RadioButton).text.toString() == item }?.let { radioGroup.check(it.id) }
    }
}

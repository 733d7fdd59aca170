package com.obvizo.gbuikit.components.checkboxfield

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout

/**
 * Field made of a list of checkboxes
 */
open class GBUICheckBoxField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Told when one of the field's checkboxes is checked or unchecked
     */
    interface OnCheckedListener {
        fun onCheckedChanged(checkBox: CheckBox)
    }
}

/*
 * Builds a form's checkbox list inside a vertical LinearLayout that the field holds.
 * setGBSettingsField must come before setCheckBoxItemList, because the checked color is read only
 * when the boxes are built; building again replaces every box. Boxes are found by their text, so
 * when two boxes share a text, selectItem checks only the first.
 */
package com.obvizo.v2.core.common.views.checkbox

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.core.view.children
import com.obvizo.gbuikit.components.checkboxfield.GBUICheckBoxField
import com.obvizo.gbuikit.components.checkboxfield.styles.GBUICheckBoxFieldPlainStyle
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.styles.selectionbox.GBUISelectionBoxStyle
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.data.models.settings.GBSettingsSelectionBox

/**
 * A form's list of checkboxes, drawn in the plain style of gbuikit: checked boxes in the colour of the title font
 */
class GBCheckboxField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    GBUICheckBoxField(context, attrs, defStyleAttr) {

    /** The checkboxes, in their order on screen */
    val checkBoxGroupView = LinearLayout(context)

    /**
     * The gbuikit plain style, with a rounded selection box, draws the on and off box images.
     */
    private val style = GBUICheckBoxFieldPlainStyle(this, GBUISelectionBoxStyle(GBUIShape(GBUIShape.ShapeType.ROUNDED)))
    private var checkedColor = Color.BLACK
    /**
     * May be set before or after the boxes are built, since each box's listener reads this field
     * only when its state changes.
     */
    private var checkChangeListener: OnCheckedListener? = null

    /** The texts of the checked boxes, in their order on screen */
    val listItemsSelected: List<String>
        get() = checkBoxGroupView.children.map { it as CheckBox }.filter { it.isChecked }.map { it.text.toString() }.toList()

    init {
        checkBoxGroupView.orientation = VERTICAL
        addView(checkBoxGroupView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setGBSettingsField(settings: GBSettingsSelectionBox, isRtl: Boolean) {
        checkedColor = settings.headerTitleFont.color
        layoutDirection = if (isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    fun setCheckBoxItemList(items: ArrayList<String>) {
        checkBoxGroupView.removeAllViews()
        val size = 20.getPx()
        for (item in items) {
            val checkBox = CheckBox(context)
            checkBox.text = item
            checkBox.setPaddingRelative(8.getPx(), 4.getPx(), 0, 4.getPx())
            // The state list shows the on drawable for state_checked and otherwise falls back to
            // the off drawable, whose empty state set matches any state; the order matters because
            // the first matching state wins.
            checkBox.setButtonDrawable(StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_checked), style.createFieldCheckboxOnStateDrawable(context, checkedColor, size))
                addState(intArrayOf(), style.createFieldCheckboxOffStateDrawable(context, style.getDefaultUnselectedColor(context), size))
            })
            checkBox.setOnCheckedChangeListener { _, _ -> checkChangeListener?.onCheckedChanged(checkBox) }
            checkBoxGroupView.addView(checkBox)
        }
    }

    fun selectItem(item: String) {
        // A text that is not in the list changes nothing; checking a box that was unchecked fires
        // the change listener.
        checkBoxGroupView.children.map { it as CheckBox }.firstOrNull { it.text.toString() == item }?.isChecked = true
    }

    fun setCheckChangeListener(listener: OnCheckedListener) {
        checkChangeListener = listener
    }
}

package com.obvizo.v2.core.common.views.dropdown

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import com.obvizo.v2.core.common.views.textfield.GBTextField

/**
 * A form's field whose value is chosen in a list, which opens when the field is tapped
 */
class GBDropdown @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    GBTextField(context, attrs, defStyleAttr) {

    var dropdownItemList: List<String> = emptyList()
        private set

    /** The chosen item, "" when there is none */
    var selectedItem: String
        get() = text
        set(value) {
            text = value
        }

    init {
        simpleEditText.isFocusable = false
        simpleEditText.setOnClickListener {
            AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(dropdownItemList.toTypedArray()) { _, which -> selectedItem = dropdownItemList[which] }
                .show()
        }
    }

    fun setDropdownItemList(items: ArrayList<String>) {
        dropdownItemList = items
    }
}

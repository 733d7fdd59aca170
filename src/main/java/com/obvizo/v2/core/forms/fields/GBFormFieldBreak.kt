package com.obvizo.v2.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings

/**
 * Head of a form field: its title and its instructions (helper), in the fonts of the settings
 */
class GBFormFieldBreak @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val titleTextView = GBTextView(context)
    val helperTextView = GBTextView(context)

    /** The colours of the texts' fonts, to go back to after an error */
    var titleTextColor = titleTextView.currentTextColor
        private set
    var helperTextColor = helperTextView.currentTextColor
        private set

    init {
        orientation = VERTICAL
        addView(titleTextView)
        addView(helperTextView)
    }

    /**
     * Reads and aligns the texts from the right when the section is right-to-left (the field gives them their texts)
     */
    fun initField(sectionId: String?, fieldId: String?) {
        val isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        titleTextView.setIsRtl(isRtl)
        helperTextView.setIsRtl(isRtl)
    }

    fun updateTitleFont(font: GBSettingsFont) {
        titleTextView.setGBSettingsFont(font)
        titleTextColor = font.color
    }

    fun updateHelperFont(font: GBSettingsFont) {
        helperTextView.setGBSettingsFont(font)
        helperTextColor = font.color
    }
}

/*
 * Shows a form field made of a header above a radio group, set up from Settings through initField,
 * which styles it and then fills the buttons in manageRadioButtons. The default choice is kept as
 * an index into the stored choice list, and it is remapped after any shuffle so it still points to
 * the same title. cleanField uses that list and index to return to the default. animateFieldError
 * marks the header with the error colour, and any later change in the group restores it.
 * getFieldData returns a "key":"value" fragment, or an empty string when nothing is selected.
 */
package com.obvizo.v2.core.forms.fields

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.obvizo.gbuikit.animations.GBUIViewAnimator
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.radiobutton.GBRadioField
import com.obvizo.v2.core.data.models.settings.GBSettingsSelectionBox
import com.obvizo.v2.data.Settings

/**
 * Container class for managing radio field and title break
 */
class GBFormFieldRadio : GBFieldCommon {

    /**
     * Layout inflated by every constructor; it must contain the header and radio group ids.
     */
    private val ID = R.layout.form_radio_field

    private lateinit var radioTitleBreak: GBFormFieldBreak
    private lateinit var radioField: GBRadioField

    private var errorColor: GBUIColor? = null
    /**
     * Kept after initField so that cleanField can select the default title again.
     */
    private var choicesArray: ArrayList<String>? = null
    /**
     * An index into choicesArray, where -1 means no default.
     */
    private var defaultChoice: Int = -1
    private var isError = false

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(ID, this, true)
        radioTitleBreak = findViewById(R.id.form_radio_field_title_break)
        radioField = findViewById(R.id.form_radio_field)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(ID, this, true)
        radioTitleBreak = findViewById(R.id.form_radio_field_title_break)
        radioField = findViewById(R.id.form_radio_field)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(ID, this, true)
        radioTitleBreak = findViewById(R.id.form_radio_field_title_break)
        radioField = findViewById(R.id.form_radio_field)
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)
        setPadding(0, 0, 0, UiUtils.convertDpToPixel(30f))

        //style
        val styleBox = GBSettingsSelectionBox(Settings.getGbsettingsSectionsCheckbox(sectionId))
        // Radio fields read their style from the same checkbox settings section as checkbox
        // fields.
        errorColor = styleBox.errorColor
        radioField.setGBSettingsField(styleBox, mIsRtl)
        radioTitleBreak.initField(sectionId, fieldId)
        radioTitleBreak.updateTitleFont(styleBox.headerTitleFont)
        radioTitleBreak.updateHelperFont(styleBox.headerHelperFont)
        // Puts 14dp between the header and the radio buttons.
        radioTitleBreak.setPadding(0, 0, 0, UiUtils.convertDpToPixel(14f, context))

        //title
        val title = Settings.getGbsettingsSectionsFieldsTitle(sectionId, fieldId, mIsRequired)
        // This Utils comes from the UI kit, not from the app's own utils.
        if (Utils.isStringValid(title)) {
            radioTitleBreak.titleTextView.visibility = View.VISIBLE
            radioTitleBreak.titleTextView.text = title
        } else {
            radioTitleBreak.titleTextView.visibility = View.GONE
        }

        //helper
        if (Utils.isStringValid(mInstructions)) {
            radioTitleBreak.helperTextView.visibility = View.VISIBLE
            radioTitleBreak.helperTextView.text = mInstructions
        } else {
            radioTitleBreak.helperTextView.visibility = View.GONE
        }

        manageRadioButtons(sectionId)
    }

    private fun manageRadioButtons(sectionId: String?) {
        // This local list shadows the field, which is why the field is always reached through
        // this.
        val choicesArray = Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)
        defaultChoice = Settings.getGbsettingsSectionsFieldsDefaultchoice(sectionId, fieldId)

        this.choicesArray = ArrayList()
        for (choice in choicesArray) {
            this.choicesArray?.add(choice)
        }
        //Random setting, shuffle choice
        if (Settings.getGbsettingsSectionsFieldsRandomchoices(sectionId, fieldId)) {
            // getOrNull gives null for -1 or an index out of range, and then no remap happens. For
            // example, choices [A, B, C] with default 1 mean B. After a shuffle to [C, A, B], the
            // index becomes 2.
            val defaultItem = this.choicesArray?.getOrNull(defaultChoice)
            this.choicesArray?.shuffle()
            //keep the default choice on the same item after the shuffle
            if (defaultItem != null) {
                // indexOf returns the first match, so with duplicate titles the default moves to
                // the first copy.
                defaultChoice = this.choicesArray?.indexOf(defaultItem) ?: -1
            }
        }

        this.choicesArray?.let {
            radioField.setRadioButtonList(it)
            // Without a shuffle the index is used as it is, so it must be -1 or a valid position.
            if (defaultChoice != -1) {
                radioField.selectRadioButton(it[defaultChoice])
            }
        }

        // Runs on every change in the group, including clearCheck from cleanField, so any change
        // clears the error state and plays feedback.
        radioField.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (isError) {
                isError = false
                changeTitleBreakColors(radioTitleBreak.titleTextColor, radioTitleBreak.helperTextColor)
            }
            ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTCHECKBOX, radioField)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun isFieldFilled(): Boolean =
        radioField.radioGroup.checkedRadioButtonId != -1

    override fun animateFieldError() {
        // Only the parts of the header that are visible change colour. A null error colour still
        // plays the bounce and sets the flag.
        changeTitleBreakColors(errorColor?.toInt(), errorColor?.toInt())
        playErrorAnimation()
        isError = true
    }


    /**
     * Animate the currentView if required, the field is in error
     */
    private fun playErrorAnimation() {
        // Flips the bounce direction for right-to-left layouts: a 5dp offset over 300 ms.
        var sign = 1f
        if (mIsRtl)
            sign = -1f
        GBUIViewAnimator.init(radioTitleBreak)
            .bounce(sign * GBUiUtils.convertDpToPixel(5, context).toFloat(), 0f)
            .duration(300)
            .build()
            .play()
    }

    private fun changeTitleBreakColors(titleColor: Int?, helperTextColor: Int?) {
        // Skips hidden views and null colours, so the same method both applies and restores
        // colours.
        if (radioTitleBreak.titleTextView.visibility == View.VISIBLE && titleColor != null)
            radioTitleBreak.titleTextView.setTextColor(titleColor)

        if (radioTitleBreak.helperTextView.visibility == View.VISIBLE && helperTextColor != null)
            radioTitleBreak.helperTextView.setTextColor(helperTextColor)
    }


    override fun cleanField() {
        // Returns to the preselected title if there is one; otherwise it leaves nothing checked.
        if (defaultChoice != -1 && choicesArray != null) {
            radioField.selectRadioButton(choicesArray!![defaultChoice])
        } else {
            radioField.radioGroup.clearCheck()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun getFieldData(): String {
        val selectedRadioText = radioField.selectedRadioText
        // With no valid selection it returns an empty string rather than a key with an empty
        // value.
        return if (Utils.isStringValid(selectedRadioText)) {
            formatToJson(selectedRadioText)
        } else {
            ""
        }
    }

    /**
     * For example, mId "size" with "Large" selected gives "size":"Large", after cleanQuotes has
     * run on the title.
     */
    private fun formatToJson(title: String?): String {
        val formattedTitle = cleanQuotes(title)

        return "\"$mId\":\"$formattedTitle\""
    }

    /**
     * Always passes, since a radio group has no free text to check against a pattern.
     */
    @SuppressLint("MissingSuperCall")
    override fun isRegexOK() = true

    /**
     * A no-op: this field needs no special handling when it is last in the form.
     */
    override fun manageLastField() {}
}

/*
 * Shows a form field made of a header (title and helper text) above a group of checkboxes, all set
 * up from Settings for one section and field. initField must run first: it styles the header and
 * boxes, stores the error colour, and then calls manageCheckboxItems to fill and preselect the
 * boxes. animateFieldError recolours the header and bounces it, and a later check restores the
 * header's own colours. getFieldData turns the checked titles into a JSON key and array fragment.
 */
package com.obvizo.v2.core.forms.fields

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import com.obvizo.gbuikit.animations.GBUIViewAnimator
import com.obvizo.gbuikit.components.checkboxfield.GBUICheckBoxField
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.checkbox.GBCheckboxField
import com.obvizo.v2.core.data.models.settings.GBSettingsSelectionBox
import com.obvizo.v2.data.Settings
import java.util.Collections

/**
 * Container class for managing checkbox field and title break
 */
open class GBFormCheckbox : GBFieldCommon {

    /**
     * Layout inflated by every constructor; it must contain the three view ids looked up below.
     */
    private val ID = R.layout.checkbox_field_form
    private lateinit var checkboxFieldBreak: GBFormFieldBreak
    private lateinit var checkboxField: GBCheckboxField
    private lateinit var checkboxFieldContainer: GBLinearLayout
    /**
     * Stays null until initField reads the style; while null, animateFieldError changes no
     * colours.
     */
    private var errorColor: GBUIColor? = null
    /**
     * Set by animateFieldError and cleared only by the check listener, so the header colours are
     * restored once, on the first check after an error.
     */
    private var isError = false

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can find them and assign the lateinit fields.
        LayoutInflater.from(context).inflate(ID, this, true)
        checkboxFieldBreak = findViewById(R.id.form_checkbox_field_break)
        checkboxField = findViewById(R.id.form_checkbox_field)
        checkboxFieldContainer = findViewById(R.id.form_checkbox_field_container)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(ID, this, true)
        checkboxFieldBreak = findViewById(R.id.form_checkbox_field_break)
        checkboxField = findViewById(R.id.form_checkbox_field)
        checkboxFieldContainer = findViewById(R.id.form_checkbox_field_container)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(ID, this, true)
        checkboxFieldBreak = findViewById(R.id.form_checkbox_field_break)
        checkboxField = findViewById(R.id.form_checkbox_field)
        checkboxFieldContainer = findViewById(R.id.form_checkbox_field_container)
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)
        // Puts 30dp of space below the whole field.
        setPadding(0, 0, 0, UiUtils.convertDpToPixel(30f))

        checkboxFieldContainer.setIsRtl(mIsRtl)

        //style
        val styleBox = GBSettingsSelectionBox(Settings.getGbsettingsSectionsCheckbox(sectionId))
        // Kept for animateFieldError, which runs long after initField returns.
        errorColor = styleBox.errorColor
        checkboxField.setGBSettingsField(styleBox, mIsRtl)
        checkboxFieldBreak.initField(sectionId, fieldId)
        checkboxFieldBreak.updateTitleFont(styleBox.headerTitleFont)
        checkboxFieldBreak.updateHelperFont(styleBox.headerHelperFont)

        //title
        val title = Settings.getGbsettingsSectionsFieldsTitle(sectionId, fieldId, mIsRequired)
        // A hidden title is never recoloured later, because changeTitleBreakColors checks
        // visibility first.
        if (Utils.isStringValid(title)) {
            checkboxFieldBreak.titleTextView.visibility = View.VISIBLE
            checkboxFieldBreak.titleTextView.text = title
        } else {
            checkboxFieldBreak.titleTextView.visibility = View.GONE
        }

        //helper
        if (Utils.isStringValid(mInstructions)) {
            checkboxFieldBreak.helperTextView.text = mInstructions
            checkboxFieldBreak.helperTextView.visibility = View.VISIBLE
        } else {
            checkboxFieldBreak.helperTextView.visibility = View.GONE
        }

        // Puts 14dp between the header and the checkboxes.
        checkboxFieldBreak.setPadding(0, 0, 0, UiUtils.convertDpToPixel(14f, context))

        manageCheckboxItems(sectionId)
    }

    /**
     * Manage the selection and the random settings
     */
    @SuppressLint("MissingSuperCall")
    private fun manageCheckboxItems(sectionId: String?) {
        // Both arrays run in parallel, so entry i of the default array is for choice i. The
        // default array must be no longer than the choices, or the lookup below goes out of range.
        val choicesArray = Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)
        val defaultChoiceAsArray = Settings.getGbsettingsSectionsFieldsDefaultchoiceAsArray(sectionId, fieldId)

        //create the choices list
        val checkboxChoicesList: ArrayList<String> = ArrayList()
        for (choice in choicesArray) {
            checkboxChoicesList.add(choice)
        }

        //create the default selection
        val defaultSelection: ArrayList<String> = ArrayList()
        // A "1" marks a preselected choice. For example, choices [A, B, C] with defaults
        // ["0","1","1"] preselect B and C. Titles are collected before any shuffle, so the
        // defaults follow their items.
        for (i in defaultChoiceAsArray.indices) {
            if (defaultChoiceAsArray[i] == "1") {
                defaultSelection.add(checkboxChoicesList[i])
            }
        }

        //manage the random selection
        if (Settings.getGbsettingsSectionsFieldsRandomchoices(sectionId, fieldId)) {
            // Safe to do after the defaults are collected, because selection below is by title,
            // not by position.
            Collections.shuffle(checkboxChoicesList)
        }

        //init the selection field
        checkboxField.setCheckBoxItemList(checkboxChoicesList)
        defaultSelection.forEach {
            checkboxField.selectItem(it)
        }

        //Listener to remove the error state when at least one checkbox is selected
        checkboxField.setCheckChangeListener(object : GBUICheckBoxField.OnCheckedListener {
            // Only a check clears the error state, since an uncheck cannot fill the field.
            // Feedback plays on every change, unchecks included.
            override fun onCheckedChanged(checkBox: CheckBox) {
                if (checkBox.isChecked) {
                    if (isError) {
                        isError = false
                        // Restores the header's own colours, undoing the error colour set in
                        // animateFieldError.
                        changeTitleBreakColors(checkboxFieldBreak.titleTextColor, checkboxFieldBreak.helperTextColor)
                    }
                }
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTCHECKBOX, checkboxField)
            }
        })
    }

    @SuppressLint("MissingSuperCall")
    override fun isFieldFilled(): Boolean {
        // Returns true at the first checked box. An empty group gives false. Every child is cast
        // to CheckBox.
        for (i in 0 until checkboxField.checkBoxGroupView.childCount) {
            val checkbox: CheckBox = checkboxField.checkBoxGroupView.getChildAt(i) as CheckBox
            if (checkbox.isChecked) {
                return true
            }
        }

        return false
    }

    override fun animateFieldError() {
        // The title and helper both take the single error colour, and only the ones that are
        // visible change.
        changeTitleBreakColors(errorColor?.toInt(), errorColor?.toInt())
        playErrorAnimation()
        isError = true
    }

    /**
     * Animate the currentView if required, the field is in error
     */
    private fun playErrorAnimation() {
        // Flips the bounce direction for right-to-left layouts: a 5dp offset, played over 300 ms.
        var sign = 1f
        if (mIsRtl)
            sign = -1f
        GBUIViewAnimator.init(checkboxFieldBreak)
            .bounce(sign * GBUiUtils.convertDpToPixel(5, context).toFloat(), 0f)
            .duration(300)
            .build()
            .play()
    }


    private fun changeTitleBreakColors(titleColor: Int?, helperTextColor: Int?) {
        // Skips hidden views and null colours, so a missing error colour leaves the text
        // unchanged.
        if (checkboxFieldBreak.titleTextView.visibility == View.VISIBLE && titleColor != null)
            checkboxFieldBreak.titleTextView.setTextColor(titleColor)

        if (checkboxFieldBreak.helperTextView.visibility == View.VISIBLE && helperTextColor != null)
            checkboxFieldBreak.helperTextView.setTextColor(helperTextColor)
    }


    override fun cleanField() {
        // Only required fields are unchecked, and they are not reset to their defaults. Optional
        // fields keep their checks.
        if (mIsRequired) {
            for (i in 0 until checkboxField.checkBoxGroupView.childCount) {
                if (checkboxField.checkBoxGroupView.getChildAt(i) is CheckBox) {
                    val checkbox: CheckBox = checkboxField.checkBoxGroupView.getChildAt(i) as CheckBox
                    checkbox.isChecked = false
                }
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun getFieldData(): String {
        // For example, mId "colors" with Red and Blue checked gives "colors":["Red","Blue"], and
        // nothing checked gives "colors":[]. Each title first passes through cleanQuotes.
        val selectedTitleList = checkboxField.listItemsSelected

        var selectionData = "\"$mId\":["
        // Tracks whether an item was already written, so a comma goes before every item except the
        // first.
        var hasItem = false
        for (item in selectedTitleList) {
            if (hasItem) {
                selectionData += ","
            } else {
                hasItem = true
            }
            selectionData += formatToJson(cleanQuotes(item))
        }
        selectionData += "]"

        return selectionData
    }

    /**
     * Always passes, since a checkbox group has no free text to check against a pattern.
     */
    @SuppressLint("MissingSuperCall")
    override fun isRegexOK() = true

    /**
     * Wraps the value in double quotes and escapes nothing itself. Escaping depends on the
     * cleanQuotes call made before it.
     */
    private fun formatToJson(s: String?): String = "\"$s\""

    /**
     * A no-op: this field needs no special handling when it is last in the form.
     */
    override fun manageLastField() {}
}

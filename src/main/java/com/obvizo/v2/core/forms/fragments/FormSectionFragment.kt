/*
 * Builds a form screen from a section's settings and posts its answers. onViewCreated creates one
 * field view per configured field id, in the settings' order, and skips any type other than
 * checkbox, radio or address. It keeps those views in a list that send() validates, serialises and
 * clears. The post runs on the IO dispatcher within the view lifecycle scope, and a toast reports
 * the outcome.
 */
package com.obvizo.v2.core.forms.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.obvizo.v2.R
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.fields.GBFormCheckbox
import com.obvizo.v2.core.forms.fields.GBFormFieldAddress
import com.obvizo.v2.core.forms.fields.GBFormFieldRadio
import com.obvizo.v2.data.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen of a form section: the section's fields, built from the settings in their order, and a button that sends what
 * the user filled in, as one JSON object, to the form's backend (gbsettings.sections.<id>.formUrl, under the base URL)
 */
class FormSectionFragment : Fragment() {

    private lateinit var sectionId: String
    private val fields = ArrayList<GBFieldCommon>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.form_section_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sectionId = requireArguments().getString(SECTION_ID)!!
        view.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionId))

        val fieldsContainer: LinearLayout = view.findViewById(R.id.form_fields_container)
        // The fragment instance outlives its view, so without clearing, a recreated view would add
        // a second set of fields to the list.
        fields.clear()
        for (fieldId in Settings.getGbsettingsSectionsFieldsorder(sectionId)) {
            // An unknown type reaches continue, which skips this field id entirely: it gets no
            // view and no entry in fields.
            val field = when (Settings.getGbsettingsSectionsFieldsType(sectionId, fieldId)) {
                "checkbox" -> GBFormCheckbox(requireContext())
                "radio" -> GBFormFieldRadio(requireContext())
                "address" -> GBFormFieldAddress(requireContext())
                else -> continue
            }
            fieldsContainer.addView(field)
            field.initField(sectionId, fieldId)
            fields.add(field)
        }
        // This runs after the loop because only then is the last field known; with three fields,
        // only index 2 gets true.
        fields.forEachIndexed { index, field ->
            field.setLastField(index == fields.lastIndex)
            field.manageLastField()
        }

        val sendButton: Button = view.findViewById(R.id.form_send_button)
        sendButton.text = Settings.getGbsettingsSectionsSendMail(sectionId)
        sendButton.setOnClickListener { send() }
    }

    /**
     * Sends the form once every required field is filled and every value follows its rule; otherwise the fields in
     * error show it and nothing is sent
     */
    private fun send() {
        // A field is in error when it is required but empty, or when its value fails its regex
        // check, whether or not it is required.
        val fieldsInError = fields.filter { (it.isRequired && !it.isFieldFilled) || !it.isRegexOK }
        if (fieldsInError.isNotEmpty()) {
            fieldsInError.forEach { it.animateFieldError() }
            return
        }
        // Non-empty fieldData strings are joined with commas between braces, so fragments x and y
        // give {x,y}, and no data at all gives {}.
        val data = fields.map { it.fieldData }.filter { it.isNotEmpty() }.joinToString(",", "{", "}")
        val url = Settings.getBaseUrl() + "/" + Settings.getString(Settings.getGbsettingsSections(sectionId), "formUrl", "")
        viewLifecycleOwner.lifecycleScope.launch {
            val isSent = withContext(Dispatchers.IO) { DataManager.postJson(url, data) }
            // Fields are cleared only on success, so after a failed send the user's input stays
            // for another try.
            if (isSent) fields.forEach { it.cleanField() }
            Toast.makeText(requireContext(), if (isSent) Languages.getFormSent() else Languages.getErrorTitle(), Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val SECTION_ID = "sectionId"

        fun newInstance(sectionId: String) = FormSectionFragment().apply {
            arguments = Bundle().apply { putString(SECTION_ID, sectionId) }
        }
    }
}

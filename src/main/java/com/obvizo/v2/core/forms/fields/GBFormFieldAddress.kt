/*
 * A form field widget that collects a postal address through five text inputs and a country
 * dropdown under a header break, and turns them into a JSON member keyed by the field id. The
 * constructors only inflate the layout and bind the views, so initField must run before the field
 * is usable: it applies settings styling, placeholders, validators, the default country and, when
 * enabled, location autofill. Autofill reads the last known location, reverse-geocodes it on the
 * IO dispatcher and writes the result into the fields on the main thread. The isError flag links
 * the error paths: animateFieldError sets it and tints the header, and the shared text watcher or
 * an autofill clears it again.
 */
package com.obvizo.v2.core.forms.fields

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.OneShotPreDrawListener
import com.obvizo.gbuikit.animations.GBUIViewAnimator
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.GBApplication
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.dropdown.GBDropdown
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.core.common.views.textfield.GBTextField
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsField
import com.obvizo.v2.core.forms.utils.LocalizedCountries
import com.obvizo.v2.data.Settings
import com.obvizo.v2.modules.geoloc.GBGeolocModuleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Host class for the address sub-fields; the header break plays the role of the field title, so
 * error colours and the shake animation target it rather than the inputs.
 */
class GBFormFieldAddress : GBFieldCommon {
    /**
     * Layout resource inflated by every constructor; every view id read below must exist in it.
     */
    private val ID: Int = R.layout.form_address_field
    private val TAG: String? = GBFormFieldAddress::class.simpleName


    /**
     * Containers that only receive the RTL flag in initField.
     */
    private val rootLayout: GBLinearLayout
    private val cityStateLayout: GBLinearLayout
    private val codeCountryLayout: GBLinearLayout

    private val addressFieldBreak: GBFormFieldBreak
    private val addressField: GBTextField
    private val address2Field: GBTextField
    private val cityField: GBTextField
    private val stateField: GBTextField
    private val zipCodeField: GBTextField
    private val countryField: GBDropdown

    /**
     * One watcher instance is shared by the address, city and zip code inputs, which are the text
     * fields isFieldFilled requires; address2 and state never get it.
     */
    private val fieldsWatcher: TextWatcher


    /**
     * Stays -1 until initField copies the section's error colour, so animateFieldError before
     * initField would tint the header with -1.
     */
    private var errorColor = -1
    /**
     * True from animateFieldError until the first edit of a watched field or an autofill; it keeps
     * disableTitleBreakError from resetting colours more than once.
     */
    private var isError = false

    /*****************************************************************************************************************
     * CONSTRUCTORS
     ******************************************************************************************************************/
    constructor(context: Context) : super(context) {
        // The three constructors repeat the same binding and watcher setup, so any change here
        // must be mirrored in the other two.
        LayoutInflater.from(context).inflate(ID, this, true)
        rootLayout = findViewById(R.id.address_root_layout)
        cityStateLayout = findViewById(R.id.address_city_state_layout)
        codeCountryLayout = findViewById(R.id.address_code_country_layout)
        addressFieldBreak = findViewById(R.id.address_field_break)
        addressField = findViewById(R.id.address_field_address)
        address2Field = findViewById(R.id.address_field_address2)
        cityField = findViewById(R.id.address_field_city)
        stateField = findViewById(R.id.address_field_state)
        zipCodeField = findViewById(R.id.address_field_zip_code)
        countryField = findViewById(R.id.address_field_country)

        fieldsWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Only the after-change callback acts: any edit ends the header error state.
                disableTitleBreakError()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(ID, this, true)
        rootLayout = findViewById(R.id.address_root_layout)
        cityStateLayout = findViewById(R.id.address_city_state_layout)
        codeCountryLayout = findViewById(R.id.address_code_country_layout)
        addressFieldBreak = findViewById(R.id.address_field_break)
        addressField = findViewById(R.id.address_field_address)
        address2Field = findViewById(R.id.address_field_address2)
        cityField = findViewById(R.id.address_field_city)
        stateField = findViewById(R.id.address_field_state)
        zipCodeField = findViewById(R.id.address_field_zip_code)
        countryField = findViewById(R.id.address_field_country)

        fieldsWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                disableTitleBreakError()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(ID, this, true)
        rootLayout = findViewById(R.id.address_root_layout)
        cityStateLayout = findViewById(R.id.address_city_state_layout)
        codeCountryLayout = findViewById(R.id.address_code_country_layout)
        addressFieldBreak = findViewById(R.id.address_field_break)
        addressField = findViewById(R.id.address_field_address)
        address2Field = findViewById(R.id.address_field_address2)
        cityField = findViewById(R.id.address_field_city)
        stateField = findViewById(R.id.address_field_state)
        zipCodeField = findViewById(R.id.address_field_zip_code)
        countryField = findViewById(R.id.address_field_country)

        fieldsWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                disableTitleBreakError()
            }
        }
    }
    /*****************************************************************************************************************
     * CLASS IMPL
     ******************************************************************************************************************/
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)
        // Drops the base class padding so the sub-fields set their own spacing.
        setPadding(0, 0, 0, 0)

        // RTL
        rootLayout.setIsRtl(mIsRtl)
        // Nested rows get the same direction so the city/state and zip/country pairs flip order in
        // RTL.
        cityStateLayout.setIsRtl(mIsRtl)
        codeCountryLayout.setIsRtl(mIsRtl)

        // This settings object styles all text fields; its icon keys are changed further down, and
        // addressField is the only text field configured after that change.
        val gbSettingsSectionField: GBSettingsField =
            Settings.getGbsettingsSectionsField(sectionId)

        // ADDRESS FIELD BREAK
        addressFieldBreak.initField(sectionId, fieldId)
        addressFieldBreak.updateTitleFont(gbSettingsSectionField.headerTitleFont)
        addressFieldBreak.updateHelperFont(gbSettingsSectionField.headerHelperFont)
        val title =
            Settings.getGbsettingsSectionsFieldsTitle(sectionId, fieldId, mIsRequired)
        val instructions =
            Settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId)


        // A hidden title or helper is skipped later by changeTitleBreakColors, which checks
        // visibility before recolouring.
        if (Utils.isStringValid(title)) {
            addressFieldBreak.titleTextView.visibility = VISIBLE
            addressFieldBreak.titleTextView.text = title
        } else {
            addressFieldBreak.titleTextView.visibility = GONE
        }
        if (Utils.isStringValid(instructions)) {
            addressFieldBreak.helperTextView.visibility = VISIBLE
            addressFieldBreak.helperTextView.text = instructions
        } else {
            addressFieldBreak.helperTextView.visibility = GONE
        }
        // Only a 14 dp bottom gap separates the header from the first input.
        addressFieldBreak.setPadding(
            0, 0, 0, UiUtils.convertDpToPixel(
                14f, context
            )
        )

        // Kept for animateFieldError; the normal colours are read back from the break itself when
        // the error clears.
        errorColor = gbSettingsSectionField.errorColor

        // ADDRESS 2 FIELD
        address2Field.setGBSettingsField(gbSettingsSectionField, mIsRtl)
        val placeholderAddress2 =
            Settings.getGbsettingsSectionsFieldsPlaceholderaddress2(sectionId, fieldId)
        // The second address line never gets the required flag or a validator, so its placeholder
        // is fetched without mIsRequired.
        address2Field.title = placeholderAddress2


        // CITY FIELD
        cityField.setGBSettingsField(gbSettingsSectionField, mIsRtl)
        val placeholderCity = Settings.getGbsettingsSectionsFieldsPlaceholdercity(
            sectionId, fieldId, mIsRequired
        )
        cityField.title = placeholderCity
        // City is watched because it is one of the required inputs.
        cityField.simpleEditText.addTextChangedListener(fieldsWatcher)


        // STATE FIELD
        stateField.setGBSettingsField(gbSettingsSectionField, mIsRtl)
        val placeholderState =
            Settings.getGbsettingsSectionsFieldsPlaceholderstate(sectionId, fieldId)
        stateField.title = placeholderState


        // ZIP CODE FIELD
        zipCodeField.setGBSettingsField(gbSettingsSectionField, mIsRtl)
        val placeholderZipCode: String = Settings.getGbsettingsSectionsFieldsPlaceholderzipcode(
            sectionId, fieldId, mIsRequired
        )
        zipCodeField.title = placeholderZipCode
        zipCodeField.simpleEditText.addTextChangedListener(fieldsWatcher)


        // Zip code and country are left out here because manageLastField sets their spacing from
        // mIsLastField.
        addressField.setSpacingEnabled(true)
        address2Field.setSpacingEnabled(true)
        cityField.setSpacingEnabled(true)
        stateField.setSpacingEnabled(true)
        addressField.isSingleLine = true
        address2Field.isSingleLine = true
        cityField.isSingleLine = true
        stateField.isSingleLine = true
        zipCodeField.isSingleLine = true


        // COUNTRY FIELD
        val gbsSectionsDropdown = Settings.getGbsettingsSectionsDropdown(sectionId)
        countryField.setGBSettingsField(gbsSectionsDropdown, mIsRtl)
        // Unlike the other placeholders, which get the required marker from Settings through
        // mIsRequired, the country title has " *" appended here.
        var countryTitle = Languages.getCountry()
        if (mIsRequired) {
            countryTitle += " *"
        }
        countryField.title = countryTitle
        val countries =
            LocalizedCountries.getInstance().countryNamesSorted
        countryField.setDropdownItemList(countries)
        // The setting holds a country code; Locale turns it into a name in the device language,
        // for example code FR under an English default locale gives France.
        val defaultCountry: String = Locale(
            "",
            Settings.getGbsettingsSectionsFieldsDefaultcountry(
                sectionId,
                fieldId
            )
        ).getDisplayCountry(Locale.getDefault())
        // A default is applied only when nothing is selected yet and only if that exact name is in
        // the dropdown list, so an existing choice is kept.
        if (countryField.selectedItem.length == 0) {
            if (countryField.dropdownItemList.contains(defaultCountry)) {
                countryField.selectedItem = defaultCountry
            }
        }
        val placeholderAddress: String = Settings.getGbsettingsSectionsFieldsPlaceholderaddress(
            sectionId, fieldId, mIsRequired
        )
        addressField.title = placeholderAddress

        // If allowed in the back-office, we look for the last known user's location
        val isGeolocAllowed: Boolean =
            Settings.getGbsettingsSectionsFieldsAutocompletiongeoloc(sectionId, fieldId)
        // Geocoder.isPresent is false when the device has no geocoding backend; the location
        // button and the silent autofill are then skipped.
        if (isGeolocAllowed && Geocoder.isPresent()) {
            gbSettingsSectionField.setIconsKey("", "location")
            gbSettingsSectionField.focus.setIconsKey("", "location")
            gbSettingsSectionField.complete.setIconsKey("", "location")
            // The location icon sits on the trailing side: right indicator in LTR, left in RTL.
            if (!mIsRtl) {
                addressField.rightIndicator
                    .setOnClickListener { autoFillFields(true) }
            } else {
                addressField.leftIndicator
                    .setOnClickListener { autoFillFields(true) }
            }
            // the locate button's word, under it
            findViewById<TextView>(R.id.address_field_locate_word).apply {
                visibility = VISIBLE
                // The word under the button is aligned to the same side as the icon.
                gravity = if (mIsRtl) Gravity.LEFT else Gravity.RIGHT
                setOnClickListener { autoFillFields(true) }
            }
            // A silent attempt at setup: autoFill false means failures leave the fields empty
            // without a toast.
            autoFillFields(false)
        }
        // Configured after the icon keys change so this input picks up the location icon.
        addressField.setGBSettingsField(gbSettingsSectionField, mIsRtl)
        addressField.simpleEditText.addTextChangedListener(fieldsWatcher)

        // Validators are added only for required fields, so forceInputValidation in
        // animateFieldError reports nothing when the field is optional.
        if (mIsRequired) {
            addressField.inputValidators.add(GBMandatoryFieldInputValidator())
            cityField.inputValidators.add(GBMandatoryFieldInputValidator())
            zipCodeField.inputValidators.add(GBMandatoryFieldInputValidator())
            countryField.inputValidators.add(GBMandatoryFieldInputValidator())
            cityField.helperView.maxLines = 2
            zipCodeField.helperView.maxLines = 2
            countryField.helperView.maxLines = 2
        }

        // Once laid out, the zip code and country fields get the same height
        OneShotPreDrawListener.add(this) {
            val height = maxOf(zipCodeField.height, countryField.height)
            zipCodeField.minimumHeight = height
            countryField.minimumHeight = height
        }
    }

    /**
     * The permission is not checked first; a missing grant surfaces as the SecurityException
     * caught below.
     */
    @SuppressLint("MissingPermission")
    private fun autoFillFields(autoFill: Boolean) {
        val locationManager =
            GBApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // GPS is tried first, then the network provider; if both have no cached fix, the
            // method stops without geocoding.
            var location =
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (location == null) location =
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location == null) {
                if (autoFill) {
                    showErrorMessage()
                }
                return
            }
            // Created on the application context.
            val geocoder = Geocoder(GBApplication.getAppContext())
            // The geocoder asks the network: off the main thread
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val addresses = withContext(Dispatchers.IO) {
                        // At most one result is requested; the returned list may be null or empty.
                        geocoder.getFromLocation(
                            location.latitude,
                            location.longitude, 1
                        )
                    }
                    // Null list, empty list and a null first entry all count as failure and show a
                    // toast only for a user tap.
                    if (addresses != null && addresses.isNotEmpty()) {
                        val address = addresses[0]
                        if (address != null) {
                            fillFieldsWithAddress(address)
                        } else if (autoFill) {
                            showErrorMessage()
                        }
                    } else if (autoFill) {
                        // We could not get the address, we display an error message
                        showErrorMessage()
                    }
                } catch (e: Exception) {
                    // Any geocoding exception, such as a network failure, ends here and is logged
                    // with its stack trace.
                    GBLog.e(TAG, "Error while using geocoding", e)
                    if (autoFill) {
                        showErrorMessage()
                    }
                }
            }
        } catch (e: SecurityException) {
            // getLastKnownLocation throws SecurityException when location permission is missing.
            GBLog.e(TAG, "Location permission not granted")
            // The permission toast comes from the geoloc module and is shown only for a user tap
            // when that module is active.
            if (autoFill && GBGeolocModuleManager.getInstance().isModuleActivated) {
                GBGeolocModuleManager.getInstance().bridgeImplementation.showToastForLocationPermission()
            }
        }
    }

    /**
     * Every field is overwritten, with missing address parts written as empty strings, so earlier
     * user input is replaced even when the geocoder lacks that part.
     */
    private fun fillFieldsWithAddress(address: Address) {
        addressField.text = if (address.getAddressLine(0) != null) address.getAddressLine(0) else ""
        address2Field.text = if (address.getAddressLine(1) != null) address.getAddressLine(1) else ""
        cityField.text = if (address.locality != null) address.locality else ""
        stateField.text = if (address.adminArea != null) address.adminArea else ""
        zipCodeField.text = if (address.postalCode != null) address.postalCode else ""
        // The country name is set directly from the geocoder result.
        countryField.selectedItem = if (address.countryName != null) address.countryName else ""

        // The four inputs that isFieldFilled checks are flagged when left empty, whatever
        // mIsRequired says; the header error is then cleared because the user acted.
        addressField.setError(addressField.text.length == 0)
        cityField.setError(cityField.text.length == 0)
        zipCodeField.setError(zipCodeField.text.length == 0)
        countryField.setError(countryField.selectedItem.length == 0)
        disableTitleBreakError()
    }

    /**
     * The message text comes from Languages, not from string resources.
     */
    private fun showErrorMessage() {
        Toast.makeText(context, Languages.getActivateGeolocation(), Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Address, city, zip code and a selected country must all be valid strings; address2 and state
     * are optional.
     */
    override fun isFieldFilled(): Boolean {
        return (Utils.isStringValid(addressField.text) && Utils.isStringValid(cityField.text) && Utils.isStringValid(
            zipCodeField.text
        ) && Utils.isStringValid(countryField.selectedItem))
    }

    /**
     * No pattern check exists for addresses, so only isFieldFilled can reject the field.
     */
    override fun isRegexOK(): Boolean {
        return true
    }

    /**
     * Forces each required input to show its validator message, then shakes the header and tints
     * it with errorColor.
     */
    override fun animateFieldError() {
        addressField.forceInputValidation()
        cityField.forceInputValidation()
        zipCodeField.forceInputValidation()
        countryField.forceInputValidation()

        isError = true
        playErrorAnimation()
        changeTitleBreakColors(errorColor, errorColor)
    }

    /**
     * The country selection is left as it is.
     */
    override fun cleanField() {
        addressField.text = ""
        address2Field.text = ""
        cityField.text = ""
        stateField.text = ""
        zipCodeField.text = ""
    }

    /**
     * Example: with mId "home", city "Paris" and country France selected, the result looks like
     * "home":{"address":"…","city":"Paris",…,"country":"fr"}, a member without outer braces for
     * the caller to embed.
     */
    override fun getFieldData(): String {
        val countryCode = getCountryCodeFromSelectedDropdown()
        return formatToJson(
            addressField.text, address2Field.text,
            cityField.text, stateField.text, zipCodeField.text, countryCode
        )
    }

    /**
     * The last field in a form drops the trailing spacing of its bottom row.
     */
    override fun manageLastField() {
        zipCodeField.setSpacingEnabled(!mIsLastField)
        countryField.setSpacingEnabled(!mIsLastField)
    }

    /**
     * Maps the displayed name back to its code; Locale.ROOT keeps lowercasing free of locale rules
     * such as the Turkish dotted i.
     */
    private fun getCountryCodeFromSelectedDropdown(): String {
        return LocalizedCountries.getInstance().getCodeByCountryName(countryField.selectedItem)
            .lowercase(Locale.ROOT)
    }

    private fun formatToJson(
        address: String,
        address2: String,
        city: String,
        state: String,
        postalCode: String,
        countryCode: String
    ): String {
        // Keys are fixed literals; only the values go through cleanQuotes.
        return "\"" + mId + "\":{" + getKeyValueJsonFormatted(
            "address",
            address
        ) + "," + getKeyValueJsonFormatted(
            "address2", address2
        ) + "," + getKeyValueJsonFormatted(
            "city", city
        ) + "," + getKeyValueJsonFormatted("state", state) + "," + getKeyValueJsonFormatted(
            "zipCode", postalCode
        ) + "," + getKeyValueJsonFormatted(
            "country", countryCode
        ) + "}"
    }

    private fun getKeyValueJsonFormatted(key: String, value: String): String {
        // The value goes through cleanQuotes before being wrapped in quotes.
        val escapedValue = cleanQuotes(value)
        return "\"$key\":\"$escapedValue\""
    }

    /**
     * Restores the break's own title and helper colours only once per error, guarded by isError.
     */
    private fun disableTitleBreakError() {
        if (isError) {
            isError = false
            changeTitleBreakColors(
                addressFieldBreak.titleTextColor,
                addressFieldBreak.helperTextColor
            )
        }
    }

    /**
     * The bounce offset is 5 dp, negated in RTL so the shake starts toward the reading direction,
     * and runs for 300 ms.
     */
    private fun playErrorAnimation() {
        val shakeModifier: Float = if (mIsRtl) -1f else 1f
        GBUIViewAnimator.init(addressFieldBreak)
            .bounce(GBUiUtils.convertDpToPixel(5, context) * shakeModifier, 0f)
            .duration(300)
            .build()
            .play()
    }

    /**
     * Null colours are skipped, and hidden title or helper views are left untouched.
     */
    private fun changeTitleBreakColors(titleColor: Int?, helperTextColor: Int?) {
        if (addressFieldBreak.titleTextView.visibility == VISIBLE) {
            titleColor?.let { addressFieldBreak.titleTextView.setTextColor(it) }
        }
        if (addressFieldBreak.helperTextView.visibility == VISIBLE) {
            helperTextColor?.let { addressFieldBreak.helperTextView.setTextColor(it) }
        }
    }
}

/*
 * Robolectric tests for the form in section "8", shown through the "contact" tab. Each test
 * changes the section's settings, launches the launcher and waits for the dropdown, then finds
 * fields by walking the view tree. A shadow Geocoder answers with one fixed address and records
 * the thread that asked. The tests check how the fields are laid out, the errors of required
 * fields, the JSON posted and the cleanup after success, the locate button, and a failed post.
 */
package com.obvizo.v2.forms

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.core.view.children
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.obvizo.v2.Screens
import com.obvizo.v2.core.common.views.checkbox.GBCheckboxField
import com.obvizo.v2.core.common.views.dropdown.GBDropdown
import com.obvizo.v2.core.common.views.radiobutton.GBRadioField
import com.obvizo.v2.core.common.views.textfield.GBTextField
import com.obvizo.v2.core.forms.fields.GBFormFieldBreak
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FormSectionTest.DeviceGeocoder::class])
class FormSectionTest {

    /** The device's geocoder: it knows one address */
    @Implements(Geocoder::class)
    class DeviceGeocoder {
        /**
         * Ignores the coordinates and the result limit: it always returns the same address and
         * stores the calling thread in askedOn.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply {
                setAddressLine(0, "1 Main Street"); locality = "Springfield"; adminArea = "Illinois"; postalCode = "62701"; countryName = "United States"
            }).also { askedOn = Thread.currentThread() }

        companion object {
            /**
             * Read by the locate test to check which thread called the geocoder.
             */
            var askedOn: Thread? = null

            /**
             * Geocoder.isPresent is static, so the shadow needs JvmStatic. Returning true reports
             * that geocoding is available.
             */
            @JvmStatic
            @Implementation
            fun isPresent() = true
        }
    }

    private lateinit var backend: BackendServer
    private lateinit var activity: Activity
    private val section get() = Screens.gbsettings().with("sections").with("8")
    /**
     * Cast to ObjectNode so that put can change the field's settings.
     */
    private fun field(id: String) = section.with("fields").with(id) as ObjectNode

    private fun launch() {
        backend = Screens.startBackend()
        Screens.showFirst("contact")
        activity = Screens.launchLauncherActivity().get()
        // Polls until the country dropdown exists, meaning the form is built.
        Screens.waitFor { find<GBDropdown>().isNotEmpty() }
    }

    @After
    fun stop() = backend.stop()

    /**
     * Defaults to the activity's window, so launch() must have run first.
     */
    private fun views(root: View = activity.window.decorView): List<View> =
        listOf(root) + if (root is ViewGroup) root.children.flatMap { views(it) }.toList() else emptyList()

    private inline fun <reified T : View> find(): List<T> = views().filterIsInstance<T>()

    /**
     * field is the index among the checkbox fields in screen order; 0 is the first one.
     */
    private fun boxes(field: Int = 0) = find<GBCheckboxField>()[field].checkBoxGroupView.children.map { it as CheckBox }.toList()
    private fun radios() = find<GBRadioField>().single().radioGroup.children.map { it as RadioButton }.toList()
    /**
     * Matches on title; single fails if no field or more than one field has that title.
     */
    private fun textField(hint: String) = find<GBTextField>().single { it.title == hint }
    private fun breakTitled(title: String) = find<GBFormFieldBreak>().single { it.titleTextView.text == title }
    private fun send() = find<Button>().single { it.text == "Send" }.performClick()

    @Test
    fun showsTheFieldsAsTheSettingsDescribeThem() {
        // defaultChoice 1 selects "Every week" in the settings' order, and that stays true after
        // the shuffle.
        field("frequency").put("randomChoices", true).put("defaultChoice", 1)
        launch()

        val texts = Screens.visibleTexts(activity.window.decorView)
        assertTrue(texts.containsAll(listOf("Your interests *", "Pick at least one", "How often do you read us?", "Your address *", "Send")))
        // Only "News" starts ticked, so it is the default of the interests field.
        assertEquals(listOf("News" to true, "Podcasts" to false, "Events" to false), boxes().map { it.text.toString() to it.isChecked })
        // shuffled, the default choice stays on its item
        assertEquals(setOf("Every day", "Every week", "Now and then"), radios().map { it.text.toString() }.toSet())
        assertEquals(listOf("Every week"), radios().filter { it.isChecked }.map { it.text.toString() })
        assertEquals(listOf("Address *", "Address (continued)", "City *", "State", "Zip code *", "Country *"), find<GBTextField>().map { it.title })
        assertEquals("United States", find<GBDropdown>().single().selectedItem)
        // the address is the last field: no room below it
        assertEquals(0, textField("Zip code *").paddingBottom)
    }

    @Test
    fun aRequiredFieldLeftEmptyShowsItsErrorAndNothingIsSent() {
        launch()
        // Unticks the default "News", leaving the required interests empty while the address is
        // also empty.
        boxes()[0].performClick()
        send()
        Screens.idle()

        assertTrue(backend.posted().isEmpty())
        val error = 0xFFD32F2F.toInt()
        assertEquals(error, breakTitled("Your interests *").titleTextView.currentTextColor)
        assertEquals(error, breakTitled("Your address *").titleTextView.currentTextColor)
        val address = textField("Address *")
        assertEquals(View.VISIBLE, address.helperView.visibility)
        assertEquals("This field is required", address.helperView.text.toString())

        // editing clears the errors
        boxes()[1].performClick()
        address.simpleEditText.setText("1 Main Street")
        assertEquals(0xFF212121.toInt(), breakTitled("Your interests *").titleTextView.currentTextColor)
        assertEquals(0xFF212121.toInt(), breakTitled("Your address *").titleTextView.currentTextColor)
        assertEquals(View.GONE, address.helperView.visibility)
    }

    @Test
    fun aFilledFormIsPostedAndItsFieldsAreCleaned() {
        // an optional checkbox field after the required one
        section.with("fields").set<ObjectNode>("topics", field("interests").deepCopy().put("required", false))
        section.withArray("fieldsOrder").insert(1, "topics")
        launch()
        // Ticking Events next to the default News gives ["News","Events"]. boxes(1)[1] adds
        // Podcasts to the copy's default News, and radios()[2] is "Now and then".
        boxes()[2].performClick()
        boxes(1)[1].performClick()
        radios()[2].performClick()
        // The quotes in the address check that the posted JSON escapes them.
        textField("Address *").text = "1 \"Main\" Street"
        textField("City *").text = "Springfield"
        textField("Zip code *").text = "62701"
        send()
        Screens.waitFor { ShadowToast.getTextOfLatestToast() != null }

        val posted = backend.posted().single()
        assertEquals("POST" to "/forms/contact", posted.method to posted.path)
        // Comparing parsed trees ignores key order. Empty optional fields are sent as "", and the
        // country is sent as "us" although the dropdown shows its name.
        assertEquals(ObjectMapper().readTree("""{"interests":["News","Events"],"topics":["News","Podcasts"],"frequency":"Now and then","address":{"address":"1 \"Main\" Street",
            "address2":"","city":"Springfield","state":"","zipCode":"62701","country":"us"}}"""), ObjectMapper().readTree(posted.body))
        assertEquals("Thank you, your form has been sent", ShadowToast.getTextOfLatestToast())
        // the required field's boxes are unticked, the optional field keeps its ticks
        assertTrue(boxes().none { it.isChecked })
        // The optional field keeps its ticks, and the radio field is back on "Every day".
        assertEquals(listOf(true, true, false), boxes(1).map { it.isChecked })
        assertEquals(listOf("Every day"), radios().filter { it.isChecked }.map { it.text.toString() })
        // The dropdown is left out because it keeps its selection.
        assertTrue(find<GBTextField>().filter { it !is GBDropdown }.all { it.text.isEmpty() })
    }

    @Test
    fun theLocateButtonFillsTheAddressFromTheDeviceLocation() {
        launch()
        val app = RuntimeEnvironment.getApplication()
        // Grants the permission and sets a last known GPS location for the locate button to read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.78; longitude = -89.65 })

        // The Address field's right indicator is the locate button.
        textField("Address *").rightIndicator.performClick()
        Screens.waitFor { textField("City *").text.isNotEmpty() }

        // All six text fields in screen order, filled from the shadow's address; the second
        // address line stays empty.
        assertEquals(listOf("1 Main Street", "", "Springfield", "Illinois", "62701", "United States"), find<GBTextField>().map { it.text })
        // the geocoder (the network) is asked off the main thread
        assertNotSame(Looper.getMainLooper().thread, DeviceGeocoder.askedOn)
    }

    @Test
    fun rules() {
        // a field that is not the last one keeps room below it
        section.withArray("fieldsOrder").apply { removeAll(); add("address"); add("interests") }
        // With the address placed before interests, Zip code is no longer the last field and keeps
        // its padding.
        launch()
        assertTrue(textField("Zip code *").paddingBottom > 0)

        // a failed post tells the user and keeps what was filled in
        textField("Address *").text = "1 Main Street"
        textField("City *").text = "Springfield"
        textField("Zip code *").text = "62701"
        // Stopping the backend makes the post fail, which should show the error toast and keep the
        // filled values.
        backend.stop()
        send()
        Screens.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast())
        assertEquals("Springfield", textField("City *").text)
    }
}

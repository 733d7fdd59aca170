/*
 * Tests the plugin section (section 7) under Robolectric by launching the app on its tab and
 * driving the PluginWebView shown in the root fragment container. The test talks to the page in
 * the same two ways the page's own code would: command() passes a URL to the web view client's
 * shouldOverrideUrlLoading, and post() calls the object the page reaches as "Android". The app
 * answers by loading javascript: URLs, which the RecordingWebView shadow keeps in order, and the
 * tests read the latest one or wait for one with a given prefix. A stub backend is started for
 * each test and stopped after it. Tests that change process-wide state, such as the default time
 * zone or the current user, restore it in finally.
 */
package com.obvizo.v2.plugin

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.R
import com.obvizo.v2.Screens
import com.obvizo.v2.core.common.activities.RootActivity
import com.obvizo.v2.core.common.views.PluginWebView
import com.obvizo.v2.core.data.content.PluginFilesManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.html.fragments.CustomClassicFragment
import com.obvizo.v2.core.html.utils.PluginParams
import com.obvizo.v2.core.html.utils.PluginUtils
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.SettingsConstants.ModuleType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import stubs.backend.BackendServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The plugin section (section 7, its page src/test/resources/content/plugin/index.html): its page and its API */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PluginSectionTest.RecordingWebView::class])
class PluginSectionTest {

    /** Keeps every URL / JavaScript the app loads in a web view, in order (the page's answers) */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Kept per web view shadow and never cleared, so a new page starts with an empty list.
         */
        val loaded = mutableListOf<String>()

        @Implementation
        public override fun loadUrl(url: String) {
            // The URL is recorded and then passed on, so the normal shadow behaviour still runs.
            loaded += url
            super.loadUrl(url)
        }
    }

    private lateinit var backend: BackendServer
    private lateinit var activity: Activity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = Screens.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /** The plugin page shown in the root screen's content */
    private fun web() = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.root_fragment_container)!!.requireView() as PluginWebView

    /**
     * The extract works because the Config installs RecordingWebView for every WebView; the
     * default argument fetches whatever page is current, which changes after a push.
     */
    private fun shadow(web: PluginWebView = web()) = Shadow.extract<RecordingWebView>(web)

    /**
     * This stays null until the page's HTML has been loaded through loadDataWithBaseURL.
     */
    private fun pageData(web: PluginWebView = web()) = shadow(web).lastLoadDataWithBaseURL?.data

    /** Launches the app on the plugin tab and waits for its page */
    private fun openPlugin(): PluginWebView {
        // Putting the plugin tab first makes the launcher open on it.
        Screens.showFirst("plugin")
        activity = Screens.launchLauncherActivity().get()
        // The page's HTML is loaded after launch, so the test waits for it before returning the
        // view.
        Screens.waitFor { pageData() != null }
        return web()
    }

    /** The page goes to a URL, as its links and the toolkit do */
    @Suppress("DEPRECATION")
    private fun command(url: String) {
        // The client hook is called directly, the way a link tap would call it, and its return
        // value is ignored; idling then runs whatever work the app posted.
        shadow().webViewClient.shouldOverrideUrlLoading(web(), url)
        Screens.idle()
    }

    /**
     * post and goBack are called on this same object, which is the one the page script uses.
     */
    private fun bridge() = shadow().getJavascriptInterface("Android") as PluginWebView.gbPostInterface

    private fun post(url: String, postparams: String) {
        bridge().post(url, postparams)
        Screens.idle()
    }

    /**
     * This is the latest answer given to the page; it throws if nothing has been loaded yet.
     */
    private fun lastJs() = shadow().loaded.last()

    /**
     * For answers that arrive after a network call, this waits until some recorded URL starts with
     * prefix and then returns the latest such URL.
     */
    private fun waitForJs(prefix: String): String {
        Screens.waitFor { shadow().loaded.any { it.startsWith(prefix) } }
        return shadow().loaded.last { it.startsWith(prefix) }
    }

    /**
     * Each call takes the next recorded intent, and returns null when no further activity was
     * started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    /**
     * Encoding a nested URL keeps it as a single query value.
     */
    private fun enc(text: String) = URLEncoder.encode(text, "UTF-8")

    @Test
    fun theSectionOpensFromItsTabWithItsPageTheToolkitAndTheLoadCallbacks() {
        val web = openPlugin()
        val data = pageData(web)!!
        assertTrue(data.contains("<h1>Plugin page</h1>"))
        // The toolkit script from the app's assets and the user-info script are both injected into
        // the page's HTML.
        assertTrue(data.contains("<head><script type=\"text/javascript\" src=file:///android_asset/GBJSTK.js></script>"))
        assertTrue(data.contains("<script>var gbUserInfo = { platform:'android'"))
        // The base URL is section 7's plugin directory plus a slash, so the page's relative links
        // resolve against it.
        assertEquals(PluginFilesManager.getInstance().getPluginsBaseUrl("7") + "/", shadow(web).lastLoadDataWithBaseURL.baseUrl)
        assertTrue(app.assets.open("GBJSTK.js").bufferedReader().readText().contains("var gb = "))

        // A finished load makes the app call onload and the load callback, and onappear comes
        // last.
        shadow(web).webViewClient.onPageFinished(web, "file:///index.html")
        val loaded = shadow(web).loaded
        assertTrue(loaded.contains(PluginUtils.getSafeCallToGbObject("gb.onload();")))
        assertTrue(loaded.contains(PluginUtils.getSafeCallToJsCallback("gbPluginDidLoad")))
        assertEquals(PluginUtils.getSafeCallToGbObject("gb.onappear();"), loaded.last())
    }

    @Test
    fun preferencesAreKeptForThePage() {
        openPlugin()
        // The value contains an apostrophe, to check how it is escaped in the answer.
        command("obvizo://setpreference?key=name&value=Ann's")
        command("obvizo://getpreference?key=name")
        // The apostrophe is backslash-escaped inside the single-quoted JavaScript string.
        assertEquals("javascript:gbDidSuccessGetPreference('name', 'Ann\\'s');", lastJs())
        // Values are stored in the "preferences_name" file, under the key prefixed with the
        // section id: "7_name".
        assertEquals("Ann's", app.getSharedPreferences("preferences_name", Context.MODE_PRIVATE).getString("7_name", null))
    }

    @Test
    fun requestsAnswerThePageFromTheBackend() {
        openPlugin()
        val url = backend.baseUrl + "/plugin/data.json"
        // cache=NO forces a fetch from the backend.
        command("obvizo://request?url=${enc(url)}&tag=weather&cache=NO")
        val answer = waitForJs("javascript:gbRequestDidSuccess('weather', '")
        // Splitting on quotes gives the call, the tag, the separator and the content at index 3;
        // the content arrives encoded twice, so it is decoded twice.
        val content = answer.split("'")[3]
        assertEquals("""{"city": "Paris", "temperature": 21}""", URLDecoder.decode(URLDecoder.decode(content, "UTF-8"), "UTF-8"))

        // The gbrequest route takes its arguments as JSON with callback names.
        post("obvizo://gbrequest", """{"url":"$url","method":"GET","params":"null","headers":"{}","successCallback":"ok","errorCallback":"ko"}""")
        // The answer is the parsed body, serialised again without spaces, inside the argument
        // array of gbCallback.
        assertEquals("""javascript: gbCallback('ok',[{"city":"Paris","temperature":21}]);""", waitForJs("javascript: gbCallback('ok'"))
    }

    @Test
    fun reachabilityTimeZoneAndAlertAnswerThePage() {
        openPlugin()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // A connected Wi-Fi network is reported as '2', and no active network as '0'.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        command("obvizo://getreachability")
        assertEquals("javascript:gbDidSuccessGetReachability('2');", lastJs())
        connectivity.setActiveNetworkInfo(null)
        command("obvizo://getreachability")
        assertEquals("javascript:gbDidSuccessGetReachability('0');", lastJs())

        val zone = TimeZone.getDefault()
        try {
            // two hours ahead, with summer time (one more hour) the whole year
            TimeZone.setDefault(SimpleTimeZone(2 * 3600000, "Summer", Calendar.JANUARY, 1, 0, 0, Calendar.DECEMBER, 31, 0, 24 * 3600000))
            // A raw offset of 2 hours plus 1 hour of summer time gives 120 + 60 = 180 minutes.
            command("obvizo://gettimezoneoffset")
            assertEquals("javascript:gbDidSuccessGetTimezoneOffset('180');", lastJs())
        } finally {
            // Restoring the zone keeps the change from leaking into other tests.
            TimeZone.setDefault(zone)
        }

        command("obvizo://getplayingliveplussectionparams")
        // With nothing playing, the answer is an empty string.
        assertEquals("javascript:gbDidSuccessGetPlayingLivePlusParams('');", lastJs())

        // The message is URL-decoded before it is shown, so %20 becomes a space.
        command("obvizo://alert?title=Hello&message=See%20you")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("See you", shadowOf(dialog).message)
        // Confirming the dialog sends gbAlertDidConfirm to the page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertEquals("javascript:gbAlertDidConfirm();", lastJs())
    }

    @Test
    fun shareMailTelSmsMapsAndOpenAppStartTheirApps() {
        openPlugin()
        command("obvizo://share?text=Look&link=https%3A%2F%2Fexample.com")
        // Share goes through a chooser, and its text is the decoded link joined to the text by a
        // line break.
        assertEquals("Look\nhttps://example.com", started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        command("mailto:ann@example.com?subject=Hi&body=Hello")
        // The mailto query is split up: the address stays in the data, and the subject goes to
        // EXTRA_SUBJECT.
        started().let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:ann@example.com", it.dataString); assertEquals("Hi", it.getStringExtra(Intent.EXTRA_SUBJECT)) }
        command("tel:0102030405")
        started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:0102030405", it.dataString) }
        command("sms:0102030405?body=Hey")
        // The SMS body goes to the "sms_body" extra and is removed from the data.
        started().let { assertEquals("sms:0102030405", it.dataString); assertEquals("Hey", it.getStringExtra("sms_body")) }
        command("obvizo://maps?q=Paris")
        // The maps command turns its query into a maps URL.
        assertEquals("https://maps.google.com/maps?q=Paris", started().dataString)
        command("obvizo://openapp?scheme=${enc("myapp://home")}&url=${enc("https://example.com")}")
        // openapp starts the given scheme.
        assertEquals("myapp://home", started().dataString)
        command("intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end")
        // The intent URI is parsed: the scheme comes from its fragment, and the browsable category
        // is added.
        started().let { assertEquals("zxing://scan/", it.dataString); assertTrue(it.hasCategory(Intent.CATEGORY_BROWSABLE)) }
        command("intent://scan/#Intent;scheme=zxing")
        // Without the closing ";end", nothing is started.
        assertNull(started())
    }

    @Test
    fun goToSectionOpensTheSection() {
        openPlugin()
        val unbound = shadowOf(app).unboundServiceConnections.size
        command("obvizo://gotosection?id=8")
        // Going to another section unbinds one more service connection.
        assertEquals(unbound + 1, shadowOf(app).unboundServiceConnections.size)
        // The fragment of the target section is tagged with its id, here "8".
        assertEquals("8", (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.root_fragment_container)!!.tag)
    }

    @Test
    fun locationIsAskedForThenSentToThePage() {
        openPlugin()
        command("obvizo://getlocation")
        val request = shadowOf(activity).lastRequestedPermission
        // Every requested permission is denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        Screens.idle()
        // Denial shows a toast asking for geolocation and sends no location to the page.
        assertEquals(Languages.getActivateGeolocation(), ShadowToast.getTextOfLatestToast())
        assertFalse(shadow().loaded.any { it.contains("GetLocation") })

        // With the permission granted and GPS enabled, the next request waits for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        command("obvizo://getlocation")
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 })
        Screens.idle()
        // The simulated fix is sent to the page as latitude and longitude strings.
        assertEquals("javascript:gbDidSuccessGetLocation('48.85', '2.35');", lastJs())
    }

    @Test
    fun aPhotoFromTheGalleryIsSentToThePage() {
        openPlugin()
        val uri = Uri.parse("content://com.obvizo.test/photo.png")
        // The provider exists only so the content URI resolves and reports its type; the content
        // stream is supplied separately below.
        ShadowContentResolver.registerProviderInternal("com.obvizo.test", object : ContentProvider() {
            override fun onCreate() = true
            override fun getType(uri: Uri) = "image/png"
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")
        // The resolver serves these bytes whenever the URI is opened.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }

        command("obvizo://getmedia?type=photo&source=library")
        // The picker is started for a result, and the test answers it as a gallery would, with the
        // URI as data.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        Screens.idle()
        val answer = lastJs()
        assertTrue(answer.startsWith("javascript:gbDidSuccessGetMedia('"))
        assertTrue(File(answer.substringAfter("'file://").substringBefore("'")).length() > 0)
    }

    @Test
    fun userAndAccessLevelsAreSentToThePage() {
        openPlugin()
        command("obvizo://getuser")
        // With no user signed in, getuser fails with an empty string, the current user is null and
        // the access levels are an empty list.
        assertEquals("javascript:gbDidFailGetUser('');", lastJs())
        post("obvizo://gbgetcurrentuser", """{"callback":"u1"}""")
        assertEquals("javascript: gbCallback('u1',[null]);", lastJs())
        post("obvizo://gbgetaccesslevels", """{"callback":"a1"}""")
        assertEquals("javascript: gbCallback('a1',[[]]);", lastJs())

        try {
            // Updating the user tells the page through gb.user.onlogin, getuser returns the user's
            // JSON unchanged, and the groups become the access levels.
            GBAppUser.instance().update(JSONObject("""{"id":"42","email":"ann@example.com","type":"classic","groups":["gold"]}"""))
            Screens.idle()
            assertTrue(shadow().loaded.contains(PluginUtils.getSafeCallToGbObject("gb.user.onlogin();")))
            command("obvizo://getuser")
            assertEquals("""javascript:gbDidSuccessGetUser('{"id":"42","email":"ann@example.com","type":"classic","groups":["gold"]}');""", lastJs())
            post("obvizo://gbgetaccesslevels", """{"callback":"a2"}""")
            assertEquals("""javascript: gbCallback('a2',[["gold"]]);""", lastJs())
        } finally {
            // Clearing the user keeps the sign-in from reaching other tests.
            GBAppUser.instance().update(null)
        }
    }

    @Test
    fun navigatePushOpensThePageInANewScreenAndBackReturns() {
        openPlugin()
        // The postparams use single quotes, yet the second page receives them as valid JSON under
        // "params".
        command("obvizo://navigate.push?page=page2&postparams={'from':'index'}")
        Screens.waitFor { pageData()?.contains("<h1>Second page</h1>") == true }
        assertTrue(pageData()!!.contains(""""params":{"from":"index"}"""))

        // goBack on the bridge returns to the first page and leaves exactly one back-stack entry.
        bridge().goBack()
        Screens.waitFor { pageData()?.contains("<h1>Plugin page</h1>") == true }
        assertEquals(1, (activity as FragmentActivity).supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun commandsTheParamsDenyDoNothing() {
        openPlugin()
        // Every method is allowed except setting and reading preferences.
        val params = PluginParams().apply { setAllMethodsAccess(true); SET_PREFERENCES_ACCESS = false; GET_PREFERENCES_ACCESS = false }
        (activity as RootActivity).pushFragment("7", CustomClassicFragment.newInstance("7", 0, ModuleType.PLUGIN, params, null, ""), 0, 0, 0, 0, true)
        // web() now resolves to the pushed fragment's view, so this waits for the new page's own
        // HTML.
        Screens.waitFor { pageData() != null }
        shadowOf(app).checkActivities(true)

        command("obvizo://setpreference?key=name&value=Ann")
        post("obvizo://gbsetstorageitem", """{"key":"color","item":"blue"}""")
        // The denied preference command stores nothing, and the storage item posted here is not
        // kept either.
        assertNull(app.getSharedPreferences("preferences_name", Context.MODE_PRIVATE).getString("7_name", null))
        assertTrue(app.getSharedPreferences("plugin_storage", Context.MODE_PRIVATE).all.isEmpty())
        command("obvizo://getpreference?key=name")
        post("obvizo://gbgetstoragekeys", """{"callback":"k"}""")
        // The new page's shadow recorded no answers, so neither the preference read nor the
        // storage key listing answered.
        assertTrue(shadow().loaded.isEmpty())
        assertNull(started())
        command("obvizo://gettimezoneoffset")
        // The time-zone command still answers, which shows the page itself is working.
        assertTrue(lastJs().startsWith("javascript:gbDidSuccessGetTimezoneOffset("))
    }

    @Test
    fun requestsPostTheirFormsUseTheCacheAndReportFailures() {
        openPlugin()
        val url = backend.baseUrl + "/plugin/subscribe"
        // The JSON postparams reach the backend as a form body, with @ encoded as %40.
        post("obvizo://request?url=${enc(url)}&tag=sub&method=POST&cache=NO", """{"email":"ann@example.com"}""")
        waitForJs("javascript:gbRequestDidSuccess('sub', ")
        backend.posted().last().let { assertEquals("POST", it.method); assertEquals("/plugin/subscribe", it.path); assertEquals("email=ann%40example.com", it.body) }

        val data = backend.baseUrl + "/plugin/data.json"
        // With cache=YES, the first request is fetched from the backend.
        command("obvizo://request?url=${enc(data)}&tag=w1&cache=YES")
        waitForJs("javascript:gbRequestDidSuccess('w1', ")
        command("obvizo://request?url=${enc(data)}&tag=w2&cache=YES")
        // A second request for the same URL is answered straight away from the cache, under the
        // callback name that says so.
        assertTrue(lastJs().startsWith("javascript:gbRequestDidSuccessWithCache('w2', '"))

        post("obvizo://gbrequest", """{"url":"${backend.baseUrl}/plugin/missing.json","method":"GET","successCallback":"ok","errorCallback":"ko"}""")
        // A 404 calls the error callback with the status code and the response body.
        assertEquals("""javascript: gbCallback('ko',[404, {"error":"not found"}]);""", waitForJs("javascript: gbCallback('ko'"))
    }

    @Test
    fun storageItemsAreSetReadListedAndRemoved() {
        openPlugin()
        // The stored value contains quotes, to check that they survive storage and come back
        // escaped.
        post("obvizo://gbsetstorageitem", """{"key":"color","item":"blue 'sky'"}""")
        post("obvizo://gbgetstorageitem", """{"key":"color","callback":"c1"}""")
        // The item comes back inside a single-quoted string, with its inner quotes
        // backslash-escaped.
        assertEquals("""javascript: gbCallback('c1',['blue \'sky\'']);""", lastJs())
        post("obvizo://gbgetstoragekeys", """{"callback":"c2"}""")
        // The keys come back as a JSON array.
        assertEquals("""javascript: gbCallback('c2',[["color"]]);""", lastJs())
        post("obvizo://gbremovestorageitem", """{"key":"color"}""")
        post("obvizo://gbgetstorageitem", """{"key":"color","callback":"c3"}""")
        // After removal, the callback receives null instead of an argument array.
        assertEquals("javascript: gbCallback('c3',null);", lastJs())
    }
}

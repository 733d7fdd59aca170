/*
 * Hosts plugin HTML pages in a WebView and bridges them to native features. Page navigations to
 * special URL schemes go through interpretUrl, and script calls go through the gbPostInterface
 * object; each action runs only if its PluginParams access flag is set. Results return to the page
 * by loading "javascript:" URLs that call page globals such as gbCallback or gbDidSuccessGetMedia.
 * init must run before any page is loaded or routed, because sectionId, pluginParams and
 * contextUUID dereference pluginSettings with !!. onPageFinish, onResume and onPause share three
 * flags so that onload fires once per finished load and the appear callbacks fire once per return
 * to the foreground. The view also keeps a media browser connection to MusicService and observes
 * user LiveData to push login, logout and update events to the page.
 */
package com.obvizo.v2.core.common.views

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.provider.MediaStore
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.CommonConstants
import com.obvizo.v2.GBApplication
import com.obvizo.v2.R
import com.obvizo.v2.core.common.activities.RootActivity
import com.obvizo.v2.core.common.music.MusicService
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.PermissionsUtils
import com.obvizo.v2.core.common.utils.PrintUtils
import com.obvizo.v2.core.common.utils.TimeoutableLocationListener
import com.obvizo.v2.core.common.utils.Utils.areStringValid
import com.obvizo.v2.core.common.utils.Utils.isDocEmbedded
import com.obvizo.v2.core.common.utils.Utils.isStringValid
import com.obvizo.v2.core.common.utils.activityresult.ActivityResultManager
import com.obvizo.v2.core.common.utils.ui.ImageUtils
import com.obvizo.v2.core.common.utils.ui.UiUtils.imageFileRotationFix
import com.obvizo.v2.core.common.views.buttons.GBButton
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.PluginFilesManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinkContextBundle
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.html.PluginConstants.GBGetMediaSource
import com.obvizo.v2.core.html.PluginConstants.GBGetMediaSource.GBGetMediaSourceAll
import com.obvizo.v2.core.html.PluginConstants.GBGetMediaSource.GBGetMediaSourceCamera
import com.obvizo.v2.core.html.PluginConstants.GBGetMediaSource.GBGetMediaSourceLibrary
import com.obvizo.v2.core.html.PluginConstants.GBGetMediaSourceWithString
import com.obvizo.v2.core.html.PluginConstants.GBGetMediaType
import com.obvizo.v2.core.html.PluginConstants.GBGetMediaType.GBGetMediaTypePhoto
import com.obvizo.v2.core.html.PluginConstants.GBGetMediaTypeWithString
import com.obvizo.v2.core.html.fragments.CustomClassicFragment
import com.obvizo.v2.core.html.helpers.PluginLinkHelper
import com.obvizo.v2.core.html.helpers.PluginRequestHelper
import com.obvizo.v2.core.html.helpers.PluginStorageHelper
import com.obvizo.v2.core.html.helpers.PluginStorageHelper.StorageResult
import com.obvizo.v2.core.html.helpers.PluginUserHelper
import com.obvizo.v2.core.html.helpers.PluginUserHelper.UserResult
import com.obvizo.v2.core.html.network.HttpRequestAsyncTask
import com.obvizo.v2.core.html.network.PluginHttpRequestAsyncTask
import com.obvizo.v2.core.html.utils.PluginParams
import com.obvizo.v2.core.html.utils.PluginUtils
import com.obvizo.v2.core.html.utils.PluginUtils.Companion.findParam
import com.obvizo.v2.core.html.utils.PluginUtils.Companion.refractJsonWithEscape
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.GBApiUserHelper.UserEventType.LOGGEDIN
import com.obvizo.v2.core.users.data.GBApiUserHelper.UserEventType.LOGGEDOUT
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.modules.classicV3.GBClassicV3ModuleManager
import com.obvizo.v2.modules.geoloc.GBGeolocModuleManager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * WebView that implements the geolocation and plugin HTTP callbacks itself, so startLocation and
 * PluginRequestHelper pass this instance as the listener.
 */
open class PluginWebView : ObservableWebView, LifecycleObserver, TimeoutableLocationListener.GeolocationListener, PluginHttpRequestAsyncTask.PluginHttpRequestCallback {
        private val TAG = "PluginWebView"

        /**
         * Timeout handed to TimeoutableLocationListener in startLocation; expiry handling belongs
         * to that listener.
         */
        private val LOCATION_TIMEOUT: Long = 10000
        /**
         * Starting JPEG quality in loadImageToWebView. It drops by 5 per pass while the output is
         * larger than 1,500,000 bytes.
         */
        private val IMAGE_COMPRESS_QUALITY = 80

        /**
         * Read from section settings in init. When true, onPause turns JavaScript off and onResume
         * turns it back on before any callbacks are sent.
         */
        private var mDisableBackgroundJavascript: Boolean = false
        /**
         * Created and connected in init, and again in onAttachedToWindow after
         * onDetachedFromWindow disconnects and nulls it. getPlayingLivePLusSectionParams treats
         * null or disconnected as "nothing playing".
         */
        private var mMediaBrowser: MediaBrowserCompat? = null

        /**
         * Set only by init. The sectionId, subSectionIndex, pluginParams and contextUUID getters
         * use !! on it, so routing a URL before init throws.
         */
        private var pluginSettings: PluginSettings? = null

        /**
         * Armed by onPageFinish and cleared by manageOnPageFinished, so gb.onload and
         * gbPluginDidLoad are sent once per finished load, even when the load finishes while
         * paused.
         */
        private var mShouldSendOnLoad = false
        /**
         * True once a load reached 100% progress, or was reported finished by a fragment. Both
         * onResume and onPageFinish need it before sending any lifecycle callback.
         */
        private var mPageFinishedLoading: Boolean = false
        /**
         * Re-armed by onPause and cleared after the appear callbacks are sent, so a page hears
         * appear once per resume rather than on every finish.
         */
        private var mShouldSendOnAppear = true

        /**
         * URI for the camera capture in progress. It is stored before the camera launches and
         * cleared inside the result callback after the media is sent to the page.
         */
        private var mCapturedImageURI: Uri? = null


        /**
         * Both observers are kept so observeUserEvents registers each one only once, even if
         * called again.
         */
        private var mUserUpdatedObserver: Observer<Boolean>? = null
        private var mUserEventTypeObserver: Observer<GBApiUserHelper.UserEventType>? = null
        /**
         * Last user event the page was told about. A LiveData emission equal to it is ignored, so
         * a repeated login or logout is not reported twice.
         */
        private var mUserEventType = GBApiUserHelper.UserEventType.UNKNOWN


        /**
         * Non-null while a location request is pending. startLocation returns early when it is
         * set, and both listener callbacks reset it so the next request can start.
         */
        private var locationManager: LocationManager? = null
        /**
         * Copied key by key into the "params" object of the _GB navigation script.
         */
        private var pageParams: Map<String, Any>? = null
        /**
         * Overrides the href given to the page. Null or empty falls back to the app base URL plus
         * the section's rewritten URL.
         */
        private var gbHref: String? = null

        /**
         * Receives the result of mMediaBrowser.connect().
         */
        private val mConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
                override fun onConnected() {
                        try {
                                // Attaches a controller built from the service's session token to
                                // the activity. getPlayingLivePLusSectionParams later reads it
                                // back with MediaControllerCompat.getMediaController(activity).
                                val mediaController = MediaControllerCompat(context, mMediaBrowser!!.getSessionToken())
                                MediaControllerCompat.setMediaController(activity, mediaController)
                        } catch (e: RemoteException) {
                                Toast.makeText(context, Languages.getErrorTitle(), Toast.LENGTH_SHORT).show()
                        }

                }

                // Clearing the activity's controller makes getPlayingLivePLusSectionParams report
                // an empty section while the service is down.
                override fun onConnectionSuspended() {
                        // The Service has crashed. Disable transport controls until it automatically reconnects
                        MediaControllerCompat.setMediaController(activity, null)
                }

                override fun onConnectionFailed() {
                        // The Service has refused our connection
                        Toast.makeText(context, Languages.getErrorTitle(), Toast.LENGTH_SHORT).show()
                }
        }


        /**
         * Evaluated during construction, so the view must be created with an Activity context or
         * this cast throws.
         */
        private val activity: Activity = getContext() as Activity

        constructor(context: Context?) : super(context)
        constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
        constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

        /**
         * Splits on '&' and then '=', and returns the value of the first pair named postparams
         * (case-insensitive) with single quotes turned into double quotes; it returns an empty
         * string if there is none. Example: "…?page=a&postparams={'x':1}" yields {"x":1}. Only the
         * text between the first and second '=' of that pair is kept.
         */
        private fun extractParams(url: String): String {
                var pairs = url.split("&").toTypedArray()
                for (pair in pairs) {
                        val keyValue = pair.split("=").toTypedArray()
                        if (keyValue[0].equals("postparams", ignoreCase = true)) {
                                return keyValue[1].replace("'", "\"")
                        }
                }
                return ""
        }

        /**
         * The camera permission is requested only for camera sources. The capture starts only if
         * every requested permission comes back granted; a refusal ends the flow without any
         * callback to the page. Any type other than photo is treated as video.
         */
        private fun getMedia(type: GBGetMediaType, source: GBGetMediaSource) {
                val permissions = ArrayList<String>()
                if (!PermissionsUtils.isCameraPermissionForCaptureMediaGranted()) {
                        permissions.add(Manifest.permission.CAMERA)
                }
                if (type === GBGetMediaTypePhoto) {
                        if (source === GBGetMediaSourceCamera) {
                                if (permissions.size > 0) {
                                        ActivityResultManager.launchRequestMultiplePermission(permissions.toTypedArray()) {
                                                if (!it.containsValue(false)) {
                                                        getPictureFromCamera()
                                                }
                                        }
                                } else {
                                        getPictureFromCamera()
                                }
                        } else {
                                // Gallery picks need no permission here. The chosen URI, or null,
                                // goes straight to loadImageToWebView.
                                ActivityResultManager.launchGetMediaFromGallery { loadImageToWebView(it) }
                        }
                } else {
                        if (source === GBGetMediaSourceCamera) {
                                if (permissions.size > 0) {
                                        ActivityResultManager.launchRequestMultiplePermission(permissions.toTypedArray()) {
                                                if (!it.containsValue(false)) {
                                                        getVideoFromCamera()
                                                }
                                        }
                                } else {
                                        getVideoFromCamera()
                                }
                        } else {
                                ActivityResultManager.launchGetMediaFromGallery("video/*") { loadVideoToWebView(it) }
                        }
                }
        }

        /**
         * Returns false in three cases: a local PDF not listed in the section's files, a local
         * file whose extension is not html, or an http link that is not internal while the section
         * disables the custom browser. Every other path returns true after dispatching the URL
         * itself.
         */
        fun interpretUrl(url: String): Boolean {
                var urlToHandle = url
                try {
                        // The URL is decoded once for matching. Several branches below still pass
                        // the original url rather than the decoded one.
                        urlToHandle = URLDecoder.decode(url, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                        GBLog.e(TAG, "Impossible to decode URL", e)
                }

                if (urlToHandle.startsWith("file://")) {
                        if (urlToHandle.endsWith(".pdf")) {
                                // Strips the plugin base URL from the PDF path and opens the first
                                // entry of the section's "files" list that contains the remainder.
                                // Example: base ".../plugins/12" and ".../plugins/12/doc/a.pdf"
                                // give "/doc/a.pdf", which is then matched against each listed
                                // name.
                                val docNames = Settings.getArrayStringValuesFromJson(Settings.getGbsettingsSections(sectionId), "files")
                                val basePluginUrl = PluginFilesManager.getInstance().getPluginsBaseUrl(sectionId)
                                val filePath = urlToHandle.replaceFirst(basePluginUrl.toRegex(), "")
                                for (docName in docNames) {
                                        if (docName.contains(filePath)) {
                                                PluginFilesManager.getInstance().openPDFFile(activity, docName)
                                                return true
                                        }
                                }
                                return false
                        } else {

                                var path: String
                                val basePluginUrlWithSlash = PluginFilesManager.getInstance().getPluginsBaseUrl(sectionId) + '/'

                                // A local HTML page is mapped to its web address: base URL,
                                // section rewritten URL, file name, and the original query.
                                // Example: ".../page.html?id=3" becomes
                                // "BASE/REWRITE/page.html?id=3". A name without a dot passes the
                                // extension check.
                                if (urlToHandle.contains(basePluginUrlWithSlash) || urlToHandle.endsWith(".html")) {
                                        val parts = urlToHandle.split("?", limit = 2).toTypedArray()
                                        val partsName = parts[0].split("/").toTypedArray()
                                        val fileName = partsName[partsName.size - 1]
                                        // Checks if WebView is a plugin and if trying to open .html file inside
                                        val pluginValidExtensions = fileName.split(".").toTypedArray()
                                        if (fileName.contains(".") && pluginValidExtensions[pluginValidExtensions.size - 1] != "html") {
                                                return false
                                        }
                                        val additionnalParameters = if (parts.size > 1) ("?" + parts[1]) else ""
                                        path = Settings.getBaseUrl() + "/" + Settings.getGbsettingsSectionRewritedurl(sectionId) + "/" + fileName + additionnalParameters

                                } else {
                                        // Any other local path drops the file scheme and is
                                        // resolved against the app base URL.
                                        val filePath = urlToHandle.replace("file://".toRegex(), "")
                                        path = GBLinksManager.getAppBaseURL() + filePath
                                }
                                checkInternalLink(path)
                                return true
                        }

                }

                // Branches are tried in order and the first match wins. A prefix whose access flag
                // is off falls through to later branches and, at the end, to checkInternalLink
                // with the raw url.
                if (urlToHandle.startsWith("intent://")) {
                        IntentUtils.processIntentUri(activity, urlToHandle)

                } else if (pluginParams!!.BROWSER_ACCESS && urlToHandle.startsWith("obvizo://openExternal")) {
                        PluginLinkHelper.startExternalBrowser(activity, url)

                } else if (pluginParams!!.OPEN_PDF_ACCESS && urlToHandle.endsWith(".pdf") && !isDocEmbedded(urlToHandle)) {
                        if (isDocEmbedded(this.url)) {
                                IntentUtils.doActionView(activity, urlToHandle)
                        } else {
                                val docUrl = "https://docs.google.com/gview?embedded=true&url=$urlToHandle"
                                IntentUtils.startInternalBrowser(activity, docUrl, sectionId)
                        }

                } else if (pluginParams!!.BROWSER_ACCESS && urlToHandle.startsWith("http")) {
                        // The links manager gets the first chance at http links. Only if it does
                        // not claim the link does the section setting choose between returning
                        // false and opening the custom browser.
                        if (GBLinksManager.instance().processInternalLink(urlToHandle, GBLinkContextBundle.createWebviewContext(activity, urlToHandle, sectionId)) == false) {
                                val disableCustomBrowser = Settings.getGbsettingsSectionsDisablecustombrowser(sectionId)
                                if (disableCustomBrowser) {
                                        return false
                                } else {
                                        PluginLinkHelper.startCustomBrowser(activity, urlToHandle, sectionId)
                                }
                        }

                } else if (pluginParams!!.GOOGLEPLAY_ACCESS && urlToHandle.contains("market://")) {
                        val loadAppIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlToHandle))
                        activity.startActivity(loadAppIntent)

                } else if (pluginParams!!.MAIL_ACCESS && urlToHandle.startsWith("mailto:")) {
                        PluginLinkHelper.startMail(activity, url)

                } else if (pluginParams!!.TEL_ACCESS && urlToHandle.startsWith("tel:")) {
                        PluginLinkHelper.startTel(activity, urlToHandle)

                } else if (pluginParams!!.SMS_ACCESS && urlToHandle.startsWith("smsto:")) {
                        PluginLinkHelper.startSMSTo(activity, urlToHandle)

                } else if (pluginParams!!.SMS_ACCESS && urlToHandle.startsWith("sms:")) {
                        PluginLinkHelper.startSMS(activity, urlToHandle)

                } else if (pluginParams!!.MAPS_ACCESS && urlToHandle.startsWith("obvizo://maps")) {
                        PluginLinkHelper.startMap(activity, urlToHandle)

                } else if (pluginParams!!.OPENAPP_ACCESS && urlToHandle.startsWith("obvizo://openapp")) {
                        PluginLinkHelper.startApp(activity, urlToHandle, sectionId)

                } else if (pluginParams!!.GOTOSECTION_ACCESS && urlToHandle.startsWith("obvizo://gotosection")) {
                        PluginLinkHelper.startSection(activity, urlToHandle, sectionId)

                } else if (pluginParams!!.LOCATION_ACCESS && urlToHandle.startsWith("obvizo://getlocation")) {
                        startLocation()

                } else if (pluginParams!!.NAVIGATION_PUSH_ACCESS && urlToHandle.startsWith("obvizo://navigate.push")) {
                        // Push and modal read the page from the URL's page parameter and the body
                        // from its postparams pair.
                        goPush(urlToHandle, extractParams(urlToHandle))
                } else if (pluginParams!!.NAVIGATION_MODAL_ACCESS && urlToHandle.startsWith("obvizo://navigate.modal")) {
                        goModal(urlToHandle, extractParams(urlToHandle))
                } else if (pluginParams!!.NAVIGATION_BACK_ACCESS && urlToHandle.startsWith("obvizo://navigate.back")) {
                        onBackClicked()
                } else if (pluginParams!!.MEDIA_ACCESS && urlToHandle.startsWith("obvizo://getmedia")) {
                        getMedia(urlToHandle)
                } else if (pluginParams!!.GET_PREFERENCES_ACCESS && urlToHandle.startsWith("obvizo://getpreference")) {
                        getPreferences(urlToHandle)
                } else if (pluginParams!!.SET_PREFERENCES_ACCESS && urlToHandle.startsWith("obvizo://setpreference")) {
                        setPreferences(urlToHandle)
                } else if (pluginParams!!.HTTPREQUEST_ACCESS && urlToHandle.startsWith("obvizo://request")) {
                        // Passes the undecoded url; startHttpRequest decodes the target itself.
                        startHttpRequest(url, "")
                } else if (pluginParams!!.GET_REACHABILITY_ACCESS && urlToHandle.startsWith("obvizo://getreachability")) {
                        getReachability()
                } else if (pluginParams!!.ALERT_ACCESS && urlToHandle.startsWith("obvizo://alert")) {
                        showAlert(urlToHandle)
                } else if (pluginParams!!.PRINT_ACCESS && urlToHandle.startsWith("obvizo://print")) {
                        PrintUtils.createPrintJob(activity, this)
                } else if (pluginParams!!.SHARE_ACCESS && urlToHandle.startsWith("obvizo://share")) {
                        share(urlToHandle)
                } else if (pluginParams!!.CREATE_SECTION_ACCESS && urlToHandle.startsWith("obvizo://createsection")) {
                        PluginLinkHelper.createSection(activity, urlToHandle, sectionId)
                } else if (pluginParams!!.GET_TIMEZONE_OFFSET && urlToHandle.startsWith("obvizo://gettimezoneoffset")) {
                        getTimezoneOffset()
                } else if (pluginParams!!.GET_PLAYING_LIVE_SECTION_ACCESS && urlToHandle.startsWith("obvizo://getplayingliveplussectionparams")) {
                        getPlayingLivePLusSectionParams()
                } else if (pluginParams!!.GET_USER_INFO && urlToHandle.startsWith("obvizo://getuser")) {
                        getUserInfos()
                } else {
                        // Anything unmatched, including schemes whose flag is off, is treated as
                        // an ordinary link.
                        checkInternalLink(url)
                }
                return true
        }

        /**
         * Must be called once after construction and before loading content. Injected JavaScript
         * interfaces become visible to scripts only from the next page load onward.
         */
        fun init(pluginSettings: PluginSettings) {
                this.pluginSettings = pluginSettings

                mDisableBackgroundJavascript = Settings.getGBSettingsSectionsDisablebackgroundjavascript(pluginSettings.sectionId)

                if (Settings.getGbsettingsSectionsWebviewzoomenabled(pluginSettings.sectionId))
                {
                        // Pinch zoom is enabled without the on-screen zoom buttons.
                        settings.builtInZoomControls = true
                        settings.displayZoomControls = false
                }

                addJavascriptInterface(gbPostInterface(activity), GBPOST_JAVASCRIPT_INTERFACE_NAME)
                // Lets plugin media start playing without a user tap.
                settings.setMediaPlaybackRequiresUserGesture(false)

                // The connection result arrives asynchronously in mConnectionCallback.
                mMediaBrowser = MediaBrowserCompat(context, ComponentName(context, MusicService::class.java), mConnectionCallback, null)
                mMediaBrowser!!.connect()

                // Requires the context to be a LifecycleOwner, since both observers are bound to
                // its lifecycle.
                observeUserEvents()
                webChromeClient = CustomWebChromeClient()
        }

        /**
         * A null section id becomes an empty string, which also makes preference keys start with
         * "_".
         */
        private val sectionId: String
                get() = pluginSettings!!.sectionId ?: ""

        private val subSectionIndex: Int
                get() = pluginSettings!!.subsectionIndex

        private val pluginParams: PluginParams?
                get() = pluginSettings!!.pluginParams

        /**
         * Every string loaded through loadData or loadDataWithBaseURL passes through here first.
         * Root-relative "/docs/" references become absolute, the GBJSTK script is added unless
         * already present, and the user-info and navigation scripts go before </head>. Example:
         * src="/docs/a.png" becomes src="BASE/docs/a.png".
         */
        private fun getFinalData(data: String): String {

                var html = data.replace("\"/docs/", "\"" + GBLinksManager.getAppBaseURL() + "/docs/")

                if (!html.contains("GBJSTK.js")) {
                        val js = "<script type=\"text/javascript\" src=" + PluginFilesManager.getInstance().getGBJSTKFilePath() + "></script>"

                        if (html.contains("<head>")) {
                                // Inserts right after <head> so the toolkit loads before the
                                // page's own scripts. Without a head tag it is prepended to the
                                // whole document.
                                html = html.replaceFirst("<head>", "<head>$js")
                        } else {
                                html = js + html
                        }
                }

                val gbUserInfoScript = "<script>" + getGbUserInfoScript() + "</script>"

                if (!html.contains(gbUserInfoScript)) {
                        // replaceFirst changes nothing when there is no </head>, so pages without
                        // one get no user-info script here. setGbUserInfo still sends it after the
                        // load finishes.
                        html = html.replaceFirst("</head>", gbUserInfoScript + "</head>")
                }
                // Removes a _GB script left from an earlier pass, so re-loading the same HTML gets
                // current navigation params instead of two copies.
                html = html.replaceFirst("(<script>javascript: _GB =)(.*?)(</script>)".toRegex(), "")
                val gbNavigationScript = "<script>" + getGbNavigationParams() + "</script>"
                if (!html.contains(gbNavigationScript)) {
                        html = html.replaceFirst("</head>", gbNavigationScript + "</head>")
                }

                return html
        }

        /**
         * Both load overrides inject scripts; loadUrl does not, which is why manageOnPageFinished
         * re-sends user info and _GB.
         */
        override fun loadData(data: String, mimeType: String?, encoding: String?) {
                super.loadData(getFinalData(data), mimeType, encoding)
        }

        override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
                super.loadDataWithBaseURL(baseUrl, getFinalData(data), mimeType, encoding, historyUrl)
        }

        /**
         * Reconnects after a detach only if init has run, since the callback needs the activity
         * and pluginSettings.
         */
        override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                // Shown again after its release below: the media browser connects again
                if (mMediaBrowser == null && pluginSettings != null) {
                        mMediaBrowser = MediaBrowserCompat(context, ComponentName(context, MusicService::class.java), mConnectionCallback, null)
                        mMediaBrowser!!.connect()
                }
        }

        /**
         * Disconnects before super so the service binding ends with the view. The null lets
         * onAttachedToWindow recreate it.
         */
        override fun onDetachedFromWindow() {
                mMediaBrowser?.disconnect()
                mMediaBrowser = null
                super.onDetachedFromWindow()
        }

        /**
         * The disappear calls are queued before JavaScript may be disabled. Re-arming
         * mShouldSendOnAppear makes the next onResume send the appear calls again.
         */
        override fun onPause() {
                loadUrl(PluginUtils.getSafeCallToJsCallback("gbViewWillDisappear"))
                loadUrl(PluginUtils.getSafeCallToJsCallback("gbViewDidDisappear"))
                mShouldSendOnAppear = true

                if (mDisableBackgroundJavascript) {
                        settings.setJavaScriptEnabled(false)
                }
                super.onPause()
        }

        /**
         * JavaScript is turned back on before the pending onload and appear calls are queued, so
         * they can run.
         */
        override fun onResume() {
                if (mDisableBackgroundJavascript) {
                        settings.setJavaScriptEnabled(true)
                }

                super.onResume()

                // Sends a deferred onload if the page finished while the fragment was not resumed.
                manageOnPageFinished()

                if (mPageFinishedLoading && mShouldSendOnAppear) {
                        loadUrl(PluginUtils.getSafeCallToGbObject("gb.onappear();"))
                        loadUrl(PluginUtils.getSafeCallToJsCallback("gbViewWillAppear"))
                        loadUrl(PluginUtils.getSafeCallToJsCallback("gbViewDidAppear"))
                        mShouldSendOnAppear = false
                }
        }

        /**
         * The URI is created and stored before launching. If it cannot be created, nothing
         * launches and the page gets no callback. The callback ignores the capture result and
         * reads the stored URI.
         */
        private fun getPictureFromCamera() {
                mCapturedImageURI = IntentUtils.createImageUri(activity)
                ActivityResultManager.launchTakePicture(mCapturedImageURI ?: return) {
                        loadImageToWebView(mCapturedImageURI)
                        mCapturedImageURI = null
                }
        }

        /**
         * Uses the same URI helper and field as photo capture, then hands the file to
         * loadVideoToWebView.
         */
        private fun getVideoFromCamera() {
                mCapturedImageURI = IntentUtils.createImageUri(activity)
                ActivityResultManager.launchTakeVideo(mCapturedImageURI ?: return) {
                        loadVideoToWebView(mCapturedImageURI)
                        mCapturedImageURI = null
                }
        }

        private fun loadVideoToWebView(uri: Uri?) {

                var videoPath: String? = null
                var error: String? = null

                val filename = System.currentTimeMillis().toString()

                if (uri == null) {
                        error = "Invalid video"
                } else {
                        try {
                                val input = activity.contentResolver.openInputStream(uri)
                                DataManager.instance().savePluginDataMedia(input, filename)
                                videoPath = DataManager.instance().getPluginAbsoluteMediaPath(filename).toString()
                        } catch (e: Exception) {
                                GBLog.e(TAG, "Impossible to convert VIDEO Uri to InputStream", e)
                                error = e.message
                        }

                }

                var message: String

                if (error == null && videoPath != null) {
                        message = String.format("javascript:gbDidSuccessGetMedia('%s', '%s');", videoPath,
                                "file://" + DataManager.instance().getPluginAbsoluteMediaPath(filename))
                } else {
                        message = String.format("javascript:gbDidFailGetMedia('%s');", error)
                }

                loadUrl(message)
        }

        /**
         * A null URI means the pick was cancelled, and only the failure callback is sent.
         */
        private fun loadImageToWebView(uri: Uri?) {
                if (uri == null) {
                        val message = String.format("javascript:gbDidFailGetMedia('%s');", "Operation cancelled by the user")
                        loadUrl(message)
                        return
                }

                var base64: String? = null
                var bitmap: Bitmap? = null

                val filename = System.currentTimeMillis().toString()

                var error: String? = null

                // The MIME type is read only to reject URIs the resolver cannot type. Even after a
                // successful decode, a null type replaces any result with "Invalid image".
                val file = activity.contentResolver.getType(uri)

                try {
                        bitmap = MediaStore.Images.Media
                                .getBitmap(
                                        activity.contentResolver,
                                        uri
                                )
                        // Rotation is corrected from the file path when one resolves, otherwise
                        // from the URI itself.
                        val photoPath = ImageUtils.getPath(activity, uri)
                        if (photoPath != null && photoPath.isNotEmpty()) {
                                bitmap = imageFileRotationFix(ImageUtils.getPath(activity, uri), bitmap)
                        } else {
                                bitmap = imageFileRotationFix(uri, bitmap)
                        }
                } catch (e: IOException) {
                        error = e.toString()
                }

                if (file == null) {
                        error = "Invalid image"
                }

                if (error == null) {

                        var out = ByteArrayOutputStream()
                        var quality = IMAGE_COMPRESS_QUALITY

                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, quality, out)
                        var sizeOfImageInBytes = out.toByteArray().size

                        // Example: at quality 80 the output is 2,000,000 bytes, so it recompresses
                        // at 75, 70, … until the size is 1,500,000 bytes or less. Because 80 is a
                        // multiple of 5 the steps reach 0, which is raised to 1, and the loop
                        // stops there even if the image is still larger.
                        if (sizeOfImageInBytes > 1000 * 1500) {

                                while (sizeOfImageInBytes > 1000 * 1500 && quality > 1) {

                                        quality -= 5

                                        if (quality == 0) {
                                                quality = 1
                                        }

                                        out = ByteArrayOutputStream()
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                                        sizeOfImageInBytes = out.toByteArray().size
                                }

                        }

                        val input = ByteArrayInputStream(out.toByteArray())
                        DataManager.instance().savePluginDataMedia(input, filename)
                        base64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
                }

                var message: String

                if (error == null && base64 != null) {
                        message = String.format("javascript:gbDidSuccessGetMedia('%s', '%s');", base64,
                                "file://" + DataManager.instance().getPluginAbsoluteMediaPath(filename))
                } else {
                        message = String.format("javascript:gbDidFailGetMedia('%s');", error)
                }

                loadUrl(message)
        }

        /**
         * A load is treated as finished only at 100% progress. Below that, both flags are set
         * false and nothing is sent. The appear calls follow only if none were sent since the last
         * pause.
         */
        fun onPageFinish() {

                mPageFinishedLoading = progress == 100

                mShouldSendOnLoad = progress == 100

                manageOnPageFinished()

                if (mPageFinishedLoading && mShouldSendOnAppear) {
                        loadUrl(PluginUtils.getSafeCallToJsCallback("gbViewWillAppear"))
                        loadUrl(PluginUtils.getSafeCallToJsCallback("gbViewDidAppear"))
                        loadUrl(PluginUtils.getSafeCallToGbObject("gb.onappear();"))
                        mShouldSendOnAppear = false
                }
        }

        /**
         * Marks the load finished unconditionally. If the fragment is not resumed,
         * mShouldSendOnLoad stays true and onResume sends onload later. This path does not touch
         * mShouldSendOnAppear, so onResume may still send appear again.
         */
        fun onPageFinish(currentFragment: Fragment) {
                mPageFinishedLoading = true

                mShouldSendOnLoad = true
                if (currentFragment.isResumed) {
                        manageOnPageFinished()

                        loadUrl(PluginUtils.getSafeCallToJsCallback("gbViewWillAppear"))
                        loadUrl(PluginUtils.getSafeCallToJsCallback("gbViewDidAppear"))
                        loadUrl(PluginUtils.getSafeCallToGbObject("gb.onappear();"))
                }
        }

        /**
         * Order matters: gbUserInfo and _GB are set before gb.onload and gbPluginDidLoad, so page
         * handlers can read them.
         */
        private fun manageOnPageFinished() {
                if (mPageFinishedLoading && mShouldSendOnLoad) {
                        setGbUserInfo()
                        loadUrl(getGbNavigationParams())
                        loadUrl(PluginUtils.getSafeCallToGbObject("gb.onload();"))
                        loadUrl(PluginUtils.getSafeCallToJsCallback("gbPluginDidLoad"))
                        mShouldSendOnLoad = false
                }
        }

        /**
         * The links manager runs first. Unclaimed well-formed URLs open in the in-app browser and
         * anything else goes to a view intent. Exceptions are logged and dropped, so the page gets
         * no error.
         */
        private fun checkInternalLink(urlFile: String) {

                try {
                        if (GBLinksManager.instance().processInternalLink(urlFile, GBLinkContextBundle.createWebviewContext(activity, urlFile, sectionId)) == false) {
                                if (URLUtil.isValidUrl(urlFile)) {
                                        IntentUtils.startInternalBrowser(activity, urlFile, sectionId)
                                } else {
                                        IntentUtils.doActionView(activity, urlFile)
                                }
                        }
                } catch (e: Exception) {
                        GBLog.e(TAG, "problem on checking internal link", e)
                }

        }

        /**
         * Does nothing, and calls no page callback, when the geoloc module is inactive. A granted
         * permission re-enters this method. One listener is registered on both GPS and network if
         * enabled, and whichever reports first resets locationManager.
         */
        private fun startLocation() {
				if (GBGeolocModuleManager.getInstance().isModuleActivated()) {
                        val isForegroundPermissionGranted = GBGeolocModuleManager.getInstance().getBridgeImplementation().isForegroundPermissionGranted()
                        if (!isForegroundPermissionGranted) {
                                GBGeolocModuleManager.getInstance().getBridgeImplementation().requestLocationPermission(activity) {
                                        if (it != null && it) {
                                                startLocation()
                                        }
                                }
                                return
                        }
						// Check if location manager is not already started
						if (locationManager != null) {
                                return
                        }

						locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

						val listener = TimeoutableLocationListener(locationManager, LOCATION_TIMEOUT, this)

                        try {

                                if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                        locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, listener)
                                }

                                if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                        locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, listener)
                                }
                        } catch (e: SecurityException) {
                                // Reports the failure through the same path as the listener, which
                                // also resets locationManager.
                                onLocationFailed("Location permission not granted")
                        }
                }

        }

        /**
         * Clears the pending state first, then posts so loadUrl runs on the view's UI thread.
         */
        override fun onLocationFailed(message: String) {
                locationManager = null
                post {
                        val errorMessage = String.format("javascript:gbDidFailGetLocation('%s');", message)
                        loadUrl(errorMessage)
                }

        }

        /**
         * Latitude and longitude are sent as strings in a single call.
         */
        override fun onLocationChanged(location: Location) {
                locationManager = null
                post {
                        val locationMessage = String.format("javascript:gbDidSuccessGetLocation('%s', '%s');", location.latitude.toString(), location.longitude.toString())
                        loadUrl(locationMessage)
                }

        }

        /**
         * mUserEventType is seeded with the current event before observing. LiveData replays its
         * current value to a new observer, so that replay matches the seed and does not fire
         * onlogin or onlogout.
         */
        private fun observeUserEvents() {
                if (mUserEventTypeObserver == null) {
                        mUserEventType = GBApiUserHelper.getUserEventType()
                        mUserEventTypeObserver = Observer {
                                if (it === LOGGEDOUT && mUserEventType !== it) {
                                        post { loadUrl(PluginUtils.getSafeCallToGbObject("gb.user.onlogout();")) }

                                } else if (it === LOGGEDIN && mUserEventType !== it) {
                                        post { loadUrl(PluginUtils.getSafeCallToGbObject("gb.user.onlogin();")) }
                                }
                                mUserEventType = it
                        }
                        GBApiUserHelper.getUserEventLiveData().observe((context as LifecycleOwner), mUserEventTypeObserver!!)
                }

                if (mUserUpdatedObserver == null) {
                        // ignoreObserver skips the first value LiveData replays on registration,
                        // so only later true updates reach gb.user.onupdate.
                        mUserUpdatedObserver = object : Observer<Boolean> {
                                private var ignoreObserver = true

                                override fun onChanged(value: Boolean) {
                                        if (value && !ignoreObserver) {
                                                post { loadUrl(PluginUtils.getSafeCallToGbObject("gb.user.onupdate();")) }
                                        }
                                        ignoreObserver = false
                                }
                        }
                        GBAppUser.instance().onUserUpdateLiveData().observe(context as LifecycleOwner, mUserUpdatedObserver!!)

                }
        }

        /**
         * Takes the page name after "?page=" or "&page=" (letters, digits, underscore, hyphen).
         * Example: "…navigate.push?page=my-page&x=1" gives "my-page"; no match means no
         * navigation. The pushed page gets every access flag on, not this page's flags.
         */
        private fun goPush(url: String, postparams: String) {

                val p = Pattern.compile("[&\\?]page=([\\w-]+)", Pattern.CASE_INSENSITIVE)
                val matcher = p.matcher(url)

                if (matcher.find()) {
                        val params = PluginParams()
                        params.isPushAnimation = true
                        params.setAllMethodsAccess(true)

                        val fragment = CustomClassicFragment.newInstance(sectionId, subSectionIndex, ModuleType.PLUGIN,
                                params, matcher.group(1), postparams)
                        (activity as RootActivity).pushFragment(sectionId, fragment, R.anim.activity_forward_enter_lateral_animation,
                                R.anim.activity_forward_exit_lateral_animation, R.anim.activity_back_enter_lateral_animation,
                                R.anim.activity_back_exit_lateral_animation, true)
                }
        }

        /**
         * Same page lookup as goPush. Only the animations and isPushAnimation=false differ, so the
         * page slides up from the bottom.
         */
        private fun goModal(url: String, postparams: String) {

                val p = Pattern.compile("[&\\?]page=([\\w-]+)", Pattern.CASE_INSENSITIVE)
                val matcher = p.matcher(url)

                if (matcher.find()) {
                        val params = PluginParams()
                        params.isPushAnimation = false
                        params.setAllMethodsAccess(true)
                        val fragment = CustomClassicFragment.newInstance(sectionId, subSectionIndex,
                                ModuleType.PLUGIN, params, matcher.group(1), postparams)

                        (activity as RootActivity).pushFragment(sectionId, fragment, R.anim.swipe_in_bottom_to_top,
                                R.anim.stay_animation, R.anim.stay_animation,
                                R.anim.swipe_out_top_to_bottom, true)
                }
        }

        private fun onBackClicked() {
                (context as Activity).onBackPressed()
        }

        /**
         * Source and type default to empty strings when missing; how they map to enum values is
         * decided by the PluginConstants helpers. The "all sources" case shows a chooser whose
         * camera and library buttons re-enter getMedia with a fixed source. Cancel only dismisses,
         * with no callback to the page.
         */
        private fun getMedia(url: String) {

                val sourceStr = findParam(url, ".*[?&]source=([^&]+)", "")
                val typeStr = findParam(url, ".*[?&]type=([^&]+)", "")

                val source = GBGetMediaSourceWithString(sourceStr)
                val type = GBGetMediaTypeWithString(typeStr)

                if (source === GBGetMediaSourceAll) {
                        val dialog = Dialog(activity)
                        var title: String? = ""
                        var instructions: String? = ""

                        if (type === GBGetMediaTypePhoto) {
                                title = Languages.getPluginChoosePicture()
                                instructions = Languages.getUsePhotoInstructions()

                        } else {
                                title = Languages.getPluginChooseVideo()
                                instructions = Languages.getUseVideoInstructions()
                        }

                        val layout = LinearLayout(activity)
                        layout.orientation = LinearLayout.VERTICAL

                        val useCamera = GBButton(activity)
                        useCamera.background = null
                        useCamera.text = instructions
                        useCamera.setOnClickListener {
                                dialog.dismiss()
                                getMedia(type, GBGetMediaSourceCamera)
                        }
                        layout.addView(useCamera)

                        val chooseInLibrary = GBButton(activity)
                        chooseInLibrary.background = null
                        chooseInLibrary.text = Languages.getChooseInLibrary()
                        chooseInLibrary.setOnClickListener {
                                dialog.dismiss()
                                getMedia(type, GBGetMediaSourceLibrary)
                        }

                        layout.addView(chooseInLibrary)

                        val cancel = GBButton(activity)
                        cancel.background = null
                        cancel.text = Languages.getCancel()
                        cancel.setOnClickListener { dialog.dismiss() }

                        layout.addView(cancel)

                        dialog.setTitle(title)
                        dialog.setContentView(layout)
                        dialog.show()

                } else {
                        getMedia(type, source)
                }
        }

        /**
         * Keys are prefixed with the section id so plugins in different sections do not collide.
         * Example: section "42", key "theme" is stored as "42_theme". Nothing is written unless
         * both key and value are valid, and commit writes synchronously.
         */
        private fun setPreferences(url: String) {
                val key = findParam(url, ".*[?&]key=([^&]+)", "")
                val value = findParam(url, ".*[?&]value=([^&]+)", "")

                if (areStringValid(key, value)) {
                        val preferenceWithKey = String.format("%s_%s", sectionId, key)
                        val preference = activity.getSharedPreferences(GBApplication.getSandboxDirPrefix() + "preferences_name", Context.MODE_PRIVATE).edit()
                        preference.putString(preferenceWithKey, value)
                        preference.commit()
                }
        }

        /**
         * A missing key answers with an empty value. An invalid key sends no callback at all.
         */
        private fun getPreferences(url: String) {
                val key = findParam(url, ".*[?&]key=([^&]+)", "")
                if (isStringValid(key)) {
                        val preferenceWithKey = String.format("%s_%s", sectionId, key)
                        val preference = activity.getSharedPreferences(GBApplication.getSandboxDirPrefix() + "preferences_name", Context.MODE_PRIVATE)
                        val value = preference.getString(preferenceWithKey, "")
                        getPreferenceDidSuccess(key, value ?: "")
                }
        }

        private fun getPreferenceDidSuccess(key: String, value: String) {
                // The value is escaped before being placed inside a single-quoted JavaScript
                // string.
                val getPreferenceMessage = String.format("javascript:gbDidSuccessGetPreference('%s', '%s');", key, refractJsonWithEscape(value))
                loadUrl(getPreferenceMessage)
        }

        /**
         * The target is the url parameter if present, otherwise everything after the scheme
         * prefix. The callback tag defaults to "0", cache to YES and method to GET.
         */
        private fun startHttpRequest(url: String, postparams: String) {
                GBLog.v(TAG, "startHttpRequest")
                val urlString = url.replace("obvizo://request", "")
                var targetUrl: String = findParam(urlString, ".*[?&]url=([^&]+)", urlString)

                try {
                        targetUrl = URLDecoder.decode(targetUrl, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                        GBLog.e(TAG, "Impossible to decode URL", e)
                }

                val callback = findParam(urlString, ".*[?&]tag=([^&]+)", "0")
                val cache = findParam(urlString, ".*[?&]cache=([^&]+)", "YES")
                val method = findParam(urlString, ".*[?&]method=([^&]+)", "GET")

                val isCacheEnabled = cache.lowercase(Locale.ROOT) == "yes"

                var shouldRunRequest = true
                // A cache hit answers at once through gbRequestDidSuccessWithCache and passes
                // shouldRunRequest=false to the task. The task is built and executed either way,
                // and every script it reports is loaded.
                if (isCacheEnabled) {
                        val cachedData = DataManager.instance().getPluginDataRequest(targetUrl)
                        GBLog.d(TAG, "DATA CACHE = " + cachedData)
                        if (cachedData != null) {
                                shouldRunRequest = false
                                var content = cachedData.replace("\n".toRegex(), "")

                                try {
                                        // The cached text is URL-encoded twice, with '+' turned
                                        // into %20 after each pass. Example: "a b" becomes
                                        // "a%20b", then "a%2520b".
                                        content = URLEncoder.encode(content, "UTF-8")
                                        content = content.replace("+", "%20")
                                        content = URLEncoder.encode(content, "UTF-8")
                                        content = content.replace("+", "%20")
                                } catch (exception: UnsupportedEncodingException) {
                                }

                                val requestMessage = String.format("javascript:gbRequestDidSuccessWithCache('%s', '%s', '%s');", callback, content, targetUrl)
                                loadUrl(requestMessage)
                        }
                }

                val task = HttpRequestAsyncTask(shouldRunRequest)

                task.setListener { script -> loadUrl(script) }

                task.execute(targetUrl, callback, method, postparams)
        }

        /**
         * Sends 0 with no active network, 2 for Wi-Fi, and 1 for mobile or any other network type.
         */
        private fun getReachability() {
                val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetworkInfo
                if (activeNetwork == null) {
                        loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "0"))
                } else {
                        when (activeNetwork.type) {
                                (ConnectivityManager.TYPE_MOBILE) ->
                                        loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "1"))
                                (ConnectivityManager.TYPE_WIFI) ->
                                        loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "2"))

                                else -> loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "1"))
                        }
                }
        }

        /**
         * Title and message come from the URL query. The two buttons report back through
         * gbAlertDidCancel and gbAlertDidConfirm.
         */
        private fun showAlert(url: String) {
                val title = findParam(url, ".*[?&]title=([^&]+)", "")
                val message = findParam(url, ".*[?&]message=([^&]+)", "")
                val cancelHandler: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, _ -> loadUrl("javascript:gbAlertDidCancel();") }
                val okHandler: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, _ -> loadUrl("javascript:gbAlertDidConfirm();") }
                PluginUtils.showAlert(activity, title, message, cancelHandler, okHandler, "OK", null, null)
        }

        private fun getReachabilityAccess() {
                val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val ni = cm.activeNetworkInfo
                if (ni == null) {
                        loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "0"))
                } else {
                        when (ni.type) {
                                (ConnectivityManager.TYPE_MOBILE) ->
                                        loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "1"))
                                (ConnectivityManager.TYPE_WIFI) ->
                                        loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "2"))
                                else -> loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "1"))
                        }
                }
        }

        /**
         * The text parameter is used as the share title and the link parameter as the shared URL,
         * both defaulting to empty.
         */
        private fun share(url: String) {
                val title: String = findParam(url, ".*[?&]text=([^&]+)", "")
                val urlToShare: String = findParam(url, ".*[?&]link=([^&]+)", "")

                IntentUtils.share(activity, title, urlToShare, "", sectionId)
        }

        /**
         * Offset in minutes, including daylight saving at the current instant. Example: UTC+2
         * gives 7,200,000 ms / 60,000 = 120.
         */
        private fun getTimezoneOffset() {
                val message = String.format("javascript:gbDidSuccessGetTimezoneOffset('%s');", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000))
                loadUrl(message)
        }

        /**
         * The local sectionId holds the answer and defaults to empty. isPlaying still compares
         * against this view's own section through the property.
         */
        private fun getPlayingLivePLusSectionParams() {
                var sectionId = ""
                if (mMediaBrowser != null && mMediaBrowser!!.isConnected()) {
                        val controller = MediaControllerCompat.getMediaController(activity)
                        if (controller != null && isPlaying(controller)) {
                                val sharedPref = activity.getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_CURRENT_PLAYER_PLAYING", Context.MODE_PRIVATE)
                                sectionId = sharedPref.getString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, "").toString()
                        }
                }

                getPlayingLivePLusParamsDidSuccess(sectionId)
        }


        /**
         * True only when metadata exists, playback state is playing, and the media id equals this
         * view's section id.
         */
        private fun isPlaying(controller: MediaControllerCompat): Boolean {

                val metadata = controller.metadata
                val pbState = controller.playbackState?.state

                return metadata != null && pbState == PlaybackStateCompat.STATE_PLAYING && sectionId == metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        }

        private fun getPlayingLivePLusParamsDidSuccess(data: String) {
                GBLog.v(TAG, "getPlayingLivePLusParamsDidSuccess")

                val message = String.format("javascript:gbDidSuccessGetPlayingLivePlusParams('%s');", data)
                loadUrl(message)
        }

        /**
         * Only a valid classic, customer or classic V3 user produces JSON. Any other state fails
         * with an empty message. Single quotes are escaped because the JSON sits in a
         * single-quoted argument.
         */
        private fun getUserInfos() {
                val user = if ((GBAppUser.instance().isValidClassicUser() || GBAppUser.instance().isValidCustomer() || GBAppUser.instance().isValidClassicUserV3())) PluginUserHelper.getUserJson().toString() else ""
                if (user.equals("", ignoreCase = true)) {
                        val message = String.format("javascript:gbDidFailGetUser('%s');", "")
                        loadUrl(message)
                } else {
                        val message = String.format("javascript:gbDidSuccessGetUser('%s');", user.replace("'", "\\'"))
                        loadUrl(message)
                }
        }

        /**
         * Produces a "javascript:" statement. It is used both as a loadUrl target and as the body
         * of a <script> tag in getFinalData. Example: "javascript: _GB
         * ={"href":"…","contextUUID":"…","params":{"id":3}};". Any exception returns an empty
         * string.
         */
        fun getGbNavigationParams(): String {
                try {
                        val result = JSONObject()
                        result.put("href", getGbHref())
                        result.put("contextUUID", contextUUID)
                        val params = JSONObject()
                        if (pageParams != null) {
                                for (key in pageParams!!.keys) {
                                        val value = pageParams!![key]
                                        params.put(key, value)
                                }
                        }

                        result.put("params", params)
                        return "javascript: _GB =" + result.toString() + ";"
                } catch (e: Exception) {
                        return ""
                }

        }

        private fun getGbHref(): String {
                return if (gbHref == null || gbHref!!.length == 0) {
                        GBLinksManager.getAppBaseURL() + "/" + Settings.getGbsettingsSectionRewritedurl(sectionId)
                } else gbHref!!
        }

        /**
         * A valid widget id takes precedence over the section id when asking StatsManager for the
         * context UUID.
         */
        private val contextUUID: String
                get() {
                        return if (isStringValid(pluginSettings!!.getWidgetId())) {
                                StatsManager.getInstance().getContextUUID(pluginSettings!!.getWidgetId())
                        } else {
                                StatsManager.getInstance().getContextUUID(pluginSettings!!.sectionId)
                        }
                }

        /**
         * Falls back to "1.0" if the package lookup fails. The text must stay identical between
         * calls, because getFinalData detects an existing copy with an exact contains check.
         */
        private fun getGbUserInfoScript(): String {
                var version = "1.0"
                try {
                        version = GBApplication.getAppContext().packageManager.getPackageInfo(GBApplication.getAppContext().packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                        GBLog.e(TAG, "problem with binary version", e)
                }

                return "var gbUserInfo = { platform:'android', binaryVersion: '" +
                        version +
                        "',osVersion : '" +
                        Build.VERSION.RELEASE +
                        "', gbVersion : '4', " +
                        "deviceCode : '" +
                        Build.MODEL +
                        "' , language : '" +
                        Locale.getDefault().displayLanguage +
                        "'}; var gbAngularMode = false;"
        }

        /**
         * Re-sends the user info after load, covering pages that never passed through
         * getFinalData.
         */
        private fun setGbUserInfo() {
                val info = getGbUserInfoScript()
                loadUrl("javascript:$info")
        }

        /**
         * Must be set before the page finishes loading, since _GB is built at injection time and
         * in manageOnPageFinished.
         */
        fun setPageParams(pageParams: Map<String, Any>?) {
                this.pageParams = pageParams
        }

        /**
         * Null results are ignored. A jsonArrayCallback takes priority. Otherwise valid values are
         * escaped and wrapped as ['…']. Invalid values are inserted unquoted; for example, a null
         * becomes gbCallback('cb',null). Posting moves loadUrl off the JavaScript bridge thread.
         */
        private fun getGbCallback(result: StorageResult?) {
                if (result == null) {
                        return
                }
                post {
                        val parameter =  if (isStringValid(result.values)) "['" + refractJsonWithEscape(result.values!!) + "']" else result.values

                        if (result.jsonArrayCallback != null) {
                                loadUrl("javascript: gbCallback('" + result.callback + "',[" + result.jsonArrayCallback + "]);")
                        } else {
                                loadUrl("javascript: gbCallback('" + result.callback + "'," + parameter + ");")
                        }

                }
        }

        /**
         * A response that is not a valid JSON object becomes {}. The callback always receives a
         * one-element array.
         */
        override fun didHttpRequestSuccess(successCallback: String, response: String?) {
                GBLog.v(TAG, "didHttpRequestSuccess")
                post {
                        var jo: JSONObject
                        try {
                                jo = JSONObject(response)
                        } catch (e: JSONException) {
                                jo = JSONObject()
                        }
                        loadUrl("javascript: gbCallback('" + successCallback + "',[" + jo + "]);")
                }
        }

        /**
         * The failure callback receives the status code followed by the parsed body, for example
         * [404, {}].
         */
        override fun didHttpRequestFail(failCallback: String, statusCode: Int, response: String?) {
                GBLog.v(TAG, "didHttpRequestFail")
                post {
                        var jo: JSONObject
                        try {
                                jo = JSONObject(response)
                        } catch (e: JSONException) {
                                jo = JSONObject()
                        }

                        loadUrl("javascript: gbCallback('" + failCallback + "',[" + statusCode + ", " + jo + "]);")

                }
        }

        fun setGbHref(gbHref: String) {
                this.gbHref = gbHref
        }

        /**
         * jsonResponse is inserted raw inside the array, so it must already be valid JavaScript.
         */
        internal fun getUserGbCallback(result: UserResult?) {
                if (result == null) {
                        return
                }
                post {
                        loadUrl("javascript: gbCallback('" + result.callback + "',[" + result.jsonResponse + "]);")
                }
        }

        private fun getUserCustomGbCallback(callback: String, responsePackage: JSONArray): String = "javascript: gbCallback('$callback',[$responsePackage]);"

        /**
         * Subscriptions are fetched before the null check. A non-empty list replaces the helper's
         * response; an empty one falls back to result.jsonResponse.
         */
        internal fun getUserGbCallbackAccessLevel(result: UserResult?) {
                val responsePackage = JSONArray(GBClassicV3ModuleManager.getBridgeImplementation().subscriptionsManager.getUserSubscriptions())
                if (result == null) {
                        return
                }
                if (responsePackage.length() > 0) {
                        post {
                                loadUrl(getUserCustomGbCallback(result.callback, responsePackage))
                        }
                } else {
                        getUserGbCallback(result)
                }
        }

    /**
     * Lists the single interface name that init registers.
     */
    fun getJavascriptInterfacesNames(): ArrayList<String> = arrayListOf(GBPOST_JAVASCRIPT_INTERFACE_NAME)

    /**
     * Injects a script that hooks each anchor whose href starts with '#' and points to an existing
     * element. Its click handler cancels navigation and passes the target's offsetTop to the
     * page-global AnchorsInterface. Example: href "#faq" targets the element with id "faq".
     */
    override fun handleAnchors() {
        loadUrl("javascript:var anchors = document.getElementsByTagName('a');" +
                "for (var i = 0; i < anchors.length; i+=1) {" +
                "   var currentAnchor = anchors[i];" +
                "   var anchorTargetElement = getAnchorTargetElement(currentAnchor.getAttribute('href'));" +
                "   if(anchorTargetElement != null){" +
                "       currentAnchor.onclick = notifyAnchorClicked;" +
                "   }" +
                "}" +
                "function notifyAnchorClicked(targetElementPosition){" +
                "   event.preventDefault();" +
                "   var anchorTargetElement = getAnchorTargetElement(event.target.getAttribute('href'));" +
                "   AnchorsInterface.onAnchorClicked(anchorTargetElement.offsetTop);" +
                "}" +
                "function getAnchorTargetElement(anchorHref){" +
                "   if(anchorHref.startsWith('#')){" +
                "       var anchorId = anchorHref.replace('#', '');" +
                "       return document.getElementById(anchorId);" +
                "   }" +
                "    else{" +
                "       return null;" +
                "   }" +
                "}")
    }

    /**
     * The defaults enable every access flag. widgetId is declared in the body, so data class
     * equals, hashCode and copy ignore it. Its setter returns this, which allows chaining after
     * construction.
     */
    data class PluginSettings(val sectionId: String? = "",
                              val subsectionIndex: Int = -1,
                              val pluginParams: PluginParams = PluginParams().apply { setAllMethodsAccess(true) }) {
        private var widgetId: String = ""

        fun getWidgetId(): String = widgetId

        fun setWidgetId(widgetId: String) : PluginSettings {
            this.widgetId = widgetId
            return this
        }
    }

    inner class gbPostInterface(private var mContext: Context) {

        @JavascriptInterface
        fun goPush(url: String?, postparams: String?) { this@PluginWebView.post { this@PluginWebView.goPush(url ?:"", postparams ?:"") } }

        @JavascriptInterface
        fun goModal(url: String?, postparams: String?) { this@PluginWebView.post { this@PluginWebView.goModal(url ?:"", postparams ?:"") } }

        @JavascriptInterface
        fun goBack() { this@PluginWebView.post { this@PluginWebView.onBackClicked() } }

        @JavascriptInterface
        fun post(url: String, postparams: String?) {
            // Uses the same flag gating as interpretUrl. goPush, goModal and goBack here resolve
            // to this inner class's methods, which post to the UI thread.
            if (pluginParams!!.NAVIGATION_PUSH_ACCESS && url.startsWith("obvizo://navigate.push")) {
                goPush(url, postparams)
            } else if (pluginParams!!.NAVIGATION_MODAL_ACCESS && url.startsWith("obvizo://navigate.modal")) {
                goModal(url, postparams)
            } else if (pluginParams!!.NAVIGATION_BACK_ACCESS && url.startsWith("obvizo://navigate.back")) {
                goBack()
            } else if (pluginParams!!.HTTPREQUEST_ACCESS && url.startsWith("obvizo://request")) {
                this@PluginWebView.post { startHttpRequest(url, postparams ?: "") }
            } else if (pluginParams!!.HTTPREQUEST_ACCESS && url.startsWith("obvizo://gbrequest")) {
                // The view itself is passed as the callback, so results return through
                // didHttpRequestSuccess or didHttpRequestFail.
                PluginRequestHelper.startGbHttpRequest(postparams!!, this@PluginWebView)
            } else if (pluginParams!!.GET_PREFERENCES_ACCESS && url.startsWith("obvizo://gbgetstorageitem")) {
                val result = PluginStorageHelper.getStorageItem(mContext as Activity, postparams!!)
                // Read results go through getGbCallback, which posts the JavaScript call. The
                // setter, remover and clear branches send nothing back.
                getGbCallback(result)
            } else if (pluginParams!!.GET_PREFERENCES_ACCESS && url.startsWith("obvizo://gbgetstoragekeys")) {
                val result = PluginStorageHelper.getAllStorageKeys(mContext as Activity, postparams!!)
                getGbCallback(result)
            } else if (pluginParams!!.SET_PREFERENCES_ACCESS && url.startsWith("obvizo://gbsetstorageitem")) {
                PluginStorageHelper.setStorageItem(mContext as Activity, postparams!!)
            } else if (pluginParams!!.SET_PREFERENCES_ACCESS && url.startsWith("obvizo://gbremovestorageitem")) {
                PluginStorageHelper.removeStorageItem(mContext as Activity, postparams!!)
            } else if (pluginParams!!.SET_PREFERENCES_ACCESS && url.startsWith("obvizo://gbclearstorage")) {
                PluginStorageHelper.clearStorage(mContext as Activity)
            } else if (pluginParams!!.GET_USER_INFO && url.startsWith("obvizo://gbgetcurrentuser")) {
                PluginUserHelper.getCurrentUser(mContext as Activity, postparams!!) { getUserGbCallback(it) }
            } else if (pluginParams!!.GET_ACCESS_LEVELS && url.startsWith("obvizo://gbgetaccesslevels")) {
                // Access levels report through getUserGbCallbackAccessLevel, which can swap the
                // response for the user's subscriptions.
                PluginUserHelper.getAccessLevelsUser(postparams!!) { getUserGbCallbackAccessLevel(it) }
            }
        }

        /**
         * Lets scripts ask for the playing live section directly. The answer still arrives through
         * gbDidSuccessGetPlayingLivePlusParams.
         */
        @JavascriptInterface
        fun getPlayingLivePLusSectionParams() { this@PluginWebView.post { this@PluginWebView.getPlayingLivePLusSectionParams() } }
    }

    companion object {

        /**
         * Only this class can change the name; init uses it when injecting gbPostInterface.
         */
        var GBPOST_JAVASCRIPT_INTERFACE_NAME = "Android"
            private set
    }
}

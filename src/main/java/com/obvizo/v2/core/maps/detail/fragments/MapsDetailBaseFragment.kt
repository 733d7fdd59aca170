/*
 * Abstract base for a map-point detail screen that pairs a Google MapView showing one marker with
 * a WebView that renders HTML produced by a subclass's formatHtml. onCreate reads the arguments,
 * looks the point up in the details cache, reads section settings and builds the HTML and the
 * photo interface. onStart installs the WebView client and onResume places the marker. When the
 * page finishes, photos are requested from DataManager and each arrives in imageRetrieved, which
 * injects it through a JavaScript fadeIn call. A scroll-view layout listener reports scroll state
 * to a shared DetailsViewModel, but only while this page's index is the selected one.
 */
package com.obvizo.v2.core.maps.detail.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.Observer
import com.obvizo.v2.GBApplication
import com.obvizo.v2.R
import com.obvizo.v2.core.common.fragments.ContentWebViewBaseFragment
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.AnchorsJavascriptInterface
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.HTML5VideoInterface
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.OpenPhotoJavascriptInterface
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel
import com.obvizo.v2.core.common.views.ContentCornerBackgroundView
import com.obvizo.v2.core.common.views.ObservableScrollView
import com.obvizo.v2.core.common.views.PluginWebView
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.common.views.dragview.DragLayoutUtils
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.links.GBLinkContextBundle
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent
import com.obvizo.v2.core.data.models.content.GBItemPhoto
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.html.utils.PluginParams
import com.obvizo.v2.core.maps.utils.MapsUtils
import com.obvizo.v2.core.restricted.premiumstickers.PremiumStickerView
import com.obvizo.v2.data.Settings
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.util.Locale
import java.util.regex.Pattern

/**
 * Implements IDataManager.ImageListener so that DataManager.getItemPhoto can report downloaded
 * photos back through imageRetrieved.
 */
abstract class MapsDetailBaseFragment : ContentWebViewBaseFragment(), IDataManager.ImageListener {

    val TAG = MapsDetailBaseFragment::class.java.simpleName
    /**
     * Read-only public view of mSectionId.
     */
    val sectionId: String get() = mSectionId
    /**
     * Key for every Settings lookup in this class; stays empty when the arguments lack
     * "section_index".
     */
    protected var mSectionId = ""
    /**
     * Built once in onCreate and loaded by loadWV; onPageFinished strips each requested photo URL
     * from it, which only affects later loads.
     */
    protected var mHtmlContent = ""
    protected var mBackgroundShape = GBSettingsShape()
    protected var mHasAdView = false
    /**
     * Main-thread handler used by imageRetrieved to rerun iframe handling after a delay.
     */
    protected val mHandler = Handler(Looper.getMainLooper())
    /**
     * Replaced on every onResume; the old marker is removed first so repeated resumes don't leave
     * stacked markers.
     */
    protected var mMarker: Marker? = null
    protected var mNavbarHeight = 0
    protected var mIsRtl = false
    /**
     * Set once photos have been requested, so a second onPageFinished does not download them
     * again.
     */
    protected var imagesRequested = false
    // Webview object
    protected var mWebView: PluginWebView? = null
    protected var mOpenPhotoJavascriptInterface: OpenPhotoJavascriptInterface? = null
    protected var scrollView: ObservableScrollView? = null
    // Maps
    protected var mMapView: MapView? = null
    protected var mMapPoint: GBMaps? = null
    // OBSERVER
    protected var mPageIndexObserver: Observer<Int>? = null
    /**
     * Kept so the previous listener can be detached before a new one is attached on each page
     * finish.
     */
    private var mScrollLayoutListener: View.OnLayoutChangeListener? = null
    protected var mViewModel: DetailsViewModel? = null
    protected var mPaddingLeft = 12
    protected var mPaddingRight = 12
    protected var mPaddingBottom = 4
    protected var mContentCornerBackgroundView: ContentCornerBackgroundView? = null
    protected var mPremiumStickerView: PremiumStickerView? = null
    /**
     * The border paint and the shadow are built once per fragment and reused for every thumbnail
     * pin render.
     */
    private val mPinBorderPaint: Paint = MapsUtils.getThumbPinBorderPaint()
    private val mPinShadow: GBVirtualShadow = MapsUtils.getThumbPinVirtualShadow()
    // -------------------------------------------------------------------------------------------------------------- //
    // BASE METHOD LIFECYCLE //
    // -------------------------------------------------------------------------------------------------------------- //
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first: mSectionId and mMapPoint drive every step below.
        recoverBundle(arguments)
        if (mMapPoint == null) {
            // A point missing from the cache sends the user to the root screen, but this method
            // still continues with a null point, so later code reads it null-safely.
            GBLinksManager.instance().navigateToRoot(activity)
        }
        mNavbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId)
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId)
        mBackgroundShape = Settings.getGbsettingsSectionsShape(mSectionId)
        // Format the HTML for the WebView with the appropriate parameters
        mHtmlContent = formatHtml()
        GBLog.bigString(TAG, StringBuilder(mHtmlContent))

        // Initialize PhotoJavascript Interface on WebView
        val photoUrls = mutableMapOf<String, GBPhotoGalleryContent>()
        // Maps each image id to its normal and large URLs, skipping null entries; if two images
        // share an id, the later one wins.
        if (mMapPoint != null && mMapPoint!!.images != null && mMapPoint!!.images.isNotEmpty()) {
            (0 until mMapPoint!!.images.size)
                .filterNot { mMapPoint!!.images[it] == null }
                .forEach { photoUrls[mMapPoint!!.images[it]!!.id] = GBPhotoGalleryContent(mMapPoint!!.images[it]!!.url, mMapPoint!!.images[it]!!.largeUrl) }
        }
        // configureWebView registers this interface with a non-null assertion, so it must run
        // after onCreate has set it.
        mOpenPhotoJavascriptInterface = OpenPhotoJavascriptInterface(activity, photoUrls, this)
    }

    override fun onResume() {
        mMapView?.onResume()
        // The marker is built inside the async map callback; a missing point falls back to
        // coordinate 0,0 with empty title and snippet.
        mMapView?.getMapAsync {
            val latitude = mMapPoint?.latitude ?: 0f
            val longitude = mMapPoint?.longitude ?: 0f
            val title: String = mMapPoint?.title ?: ""
            val snippet: String = mMapPoint?.address ?: ""
            val markerLoc = LatLng(latitude.toDouble(), longitude.toDouble())
            mMarker?.remove()
            mMarker = it.addMarker(MarkerOptions().position(markerLoc).title(title).snippet(snippet))
            // Called only after mMarker is assigned, because every icon update applies to mMarker.
            setIconToMarker()
            mMarker?.showInfoWindow()

            try {
                // Centers on the marker at zoom 14; any exception from the camera move is
                // swallowed.
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLoc, 14.0f))
            } catch (e: Exception) {
            }
        }
        super.onResume()
        mWebView?.onResume()
        Utils.resetWebViewVideosState(mWebView)
    }

    override fun onPause() {
        super.onPause()
        mWebView?.onPause()
        mMapView?.onPause()
    }

    override fun onStart() {
        val screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext())
        // The client is installed before super.onStart so it is in place before the base class
        // takes its start steps.
        mWebView?.webViewClient = object : CustomWebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                val photos: List<GBItemPhoto?>? = mMapPoint?.images
                Utils.handleDetailIframes(mWebView, mSectionId)
                mWebView?.handleAnchors()
                // Each valid photo URL is removed from the HTML as a literal (Pattern.quote keeps
                // dots and similar characters from acting as regex), then requested at screen
                // width; results come back through imageRetrieved.
                if (photos != null && !imagesRequested) {
                    for (photo in photos) {
                        if (photo != null && Utils.isStringValid(photo.url)) {
                            mHtmlContent = mHtmlContent.replace(Regex(Pattern.quote(photo.url)), "")
                            DataManager.instance().getItemPhoto(photo.id, photo.url, this@MapsDetailBaseFragment, screenSizePixels.x, 10)
                        }
                    }
                    imagesRequested = true
                }
                // Detaching the previous listener keeps repeated page finishes from stacking
                // listeners on the scroll view.
                mScrollLayoutListener?.let { scrollView?.removeOnLayoutChangeListener(it) }
                mScrollLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    if (mPageIndexObserver == null) {
                        val indexItemViewPagerObserver = Observer<Int> { selectedIndex ->
                            if (selectedIndex == (requireArguments()["map_index_bundle"] as Number).toInt()) {
                                scrollView?.let { scrollView ->
                                    // Update ScrollViewState
                                    DragLayoutUtils.getScrollState(scrollView)?.let { state -> mViewModel?.setScrollState(state) }
                                }
                            }
                        }
                        mViewModel?.selectedItemIndex?.observe(this@MapsDetailBaseFragment.viewLifecycleOwner, indexItemViewPagerObserver)
                        mPageIndexObserver = indexItemViewPagerObserver
                    } else {
                        val index = mViewModel?.selectedItemIndex?.value
                        if (index == requireArguments()["map_index_bundle"]) {
                            scrollView?.let { scrollView ->
                                // Update ScrollViewState
                                DragLayoutUtils.getScrollState(scrollView)?.let { state ->
                                    mViewModel?.setScrollState(state)
                                }
                            }
                        }
                    }
                }
                scrollView?.addOnLayoutChangeListener(mScrollLayoutListener)

                // Signals the plugin WebView after anchors, iframes and the scroll listener have
                // been set up.
                mWebView?.onPageFinish(this@MapsDetailBaseFragment)
                super.onPageFinished(view, url)
            }

            override fun onLoadResource(webview: WebView, url: String) {
                super.onLoadResource(webview, url)
                GBLog.d(TAG, " loading resource : $url")
            }

            // Internal links are handled first, and YouTube URLs open the player; other URLs are
            // left to PluginWebView.interpretUrl, or false if the WebView is gone. Empty URLs,
            // YouTube links and exceptions all return true, so the WebView does not navigate.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.isNotEmpty()) {
                    try {
                        if (GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(requireActivity(), url, mSectionId))) {
                            return true
                        }
                        val youtubeVideoId = Utils.getYoutubeIdFromUrl(url)
                        if (youtubeVideoId != null) {
                            GBLinksManager.openYoutubePlayer(requireActivity(), youtubeVideoId, url)
                        } else {
                            return mWebView?.interpretUrl(url) ?: false
                        }

                    } catch (e: Exception) {
                        GBLog.w(TAG, e.message)
                    }

                }
                return true
            }

            // These names match the interfaces that configureWebView registers, plus the plugin
            // post interface.
            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf(PluginWebView.GBPOST_JAVASCRIPT_INTERFACE_NAME, "GalleryPicture", "AnchorsInterface", "VideoHTML5")
            }
        }
        super.onStart()
        // The MapView gets its start only after the fragment's own onStart, in the same order used
        // for pause, stop and destroy.
        mMapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mMapView?.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the listener registers a new observer tied to the next view's lifecycle.
        mPageIndexObserver = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // INTERNAL METHOD //
    // -------------------------------------------------------------------------------------------------------------- //
    protected open fun recoverBundle(bundle: Bundle?) {
        if (bundle != null) {
            // "hasAdView" defaults to false and "section_index" defaults to an empty string when
            // absent.
            mHasAdView = bundle.getBoolean("hasAdView", false)
            mSectionId = bundle.getString("section_index") ?: ""
            val mapId = bundle.getString("mapId")
            // The safe cast yields null when the cached item is missing or is not a GBMaps, which
            // onCreate treats as a missing point.
            mMapPoint = DataManager.instance().getItemFromCacheForDetails(mapId) as? GBMaps
        }
    }

    protected fun configureScrollView() {
        // Called by subclasses once scrollView is assigned; with clipToPadding off, content can
        // draw into the padding area.
        scrollView?.setDisallowChildFocus()
        scrollView?.clipToPadding = false
    }

    protected fun configureWebView() {
        // Add custom settings to WebView
        mWebView?.overScrollMode = View.OVER_SCROLL_NEVER
        mWebView?.settings?.javaScriptEnabled = true
        mWebView?.settings?.domStorageEnabled = true
        // The non-null assertion relies on onCreate having built the photo interface first.
        mWebView?.addJavascriptInterface(mOpenPhotoJavascriptInterface!!, "GalleryPicture")
        mWebView?.addJavascriptInterface(HTML5VideoInterface(activity, mSectionId), "VideoHTML5")
        mWebView?.addJavascriptInterface(AnchorsJavascriptInterface(object : AnchorsJavascriptInterface.AnchorClickListener {
            override fun onAnchorClicked(position: Int) {
                // The page reports an anchor's y offset and the native scroll view scrolls there,
                // since the WebView sits inside it.
                scrollView?.smoothScrollTo(0, position)
            }
        }), "AnchorsInterface")
        mWebView?.settings?.loadWithOverviewMode = true
        mWebView?.settings?.allowFileAccess = true
        mWebView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Near-transparent white, so the content behind the WebView shows through.
        mWebView?.setBackgroundColor(Color.parseColor("#01FFFFFF"))
        mWebView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // Parameters transmitted to plugins
        val pluginParams = PluginParams()
        pluginParams.setAllMethodsAccess(true)
        // Plugins get access to all methods, scoped to this section.
        mWebView?.init(PluginWebView.PluginSettings(mSectionId, -1, pluginParams))
        mMapPoint?.url?.let { url ->
            mWebView?.setGbHref(url)
        }
        mWebView?.setPageParams(pageParams)
        // Manage text selection
        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId))
    }

    /**
     * Icon precedence: a thumbnail pin when useThumbAsPinIcon is set, then pinIconColoredUrl, then
     * pinIconUrl, then the section's default pin. Async bitmaps may arrive off the main thread and
     * are moved onto it, or dropped if the activity is gone. A failed thumbnail still yields a pin
     * built from a null bitmap; failures in the other branches keep the current icon.
     */
    protected open fun setIconToMarker() {
        if (mMapPoint?.useThumbAsPinIcon == true) {
            val thumbnail = mMapPoint?.thumbnail
            if (!thumbnail.isNullOrEmpty()) {
                DataManager.instance().loadItemImageBitmap(thumbnail, object : DataManager.OnLoadItemImageBitmapListener {
                    override fun onImageLoaded(url: String, bitmap: Bitmap) {
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            updateMarkerIconWithThumbPin(bitmap)
                        } else if (activity != null) {
                            activity?.runOnUiThread { updateMarkerIconWithThumbPin(bitmap) }
                        }
                    }

                    override fun onImageLoadFailed(url: String) {
                        updateMarkerIconWithThumbPin(null)
                    }
                })
            } else {
                updateMarkerIconWithThumbPin(null)
            }
        } else if (Utils.isStringValid(mMapPoint?.pinIconColoredUrl)) {
            DataManager.instance().loadItemImageBitmap(mMapPoint?.pinIconColoredUrl, object : DataManager.OnLoadItemImageBitmapListener {
                override fun onImageLoaded(url: String, bitmap: Bitmap) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        updateMarkerIconPin(bitmap)
                    } else if (activity != null) {
                        activity?.runOnUiThread { updateMarkerIconPin(bitmap) }
                    }
                }
                override fun onImageLoadFailed(url: String) {
                }
            })
        } else if (Utils.isStringValid(mMapPoint?.pinIconUrl)) {
            DataManager.instance().loadItemImageBitmap(mMapPoint?.pinIconUrl, object : DataManager.OnLoadItemImageBitmapListener {
                override fun onImageLoaded(url: String, bitmap: Bitmap) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        updateMarkerIconWithColoredPin(bitmap)
                    } else if (activity != null) {
                        activity?.runOnUiThread { updateMarkerIconWithColoredPin(bitmap) }
                    }
                }
                override fun onImageLoadFailed(url: String) {
                }
            })
        } else {
            var pinBitmap: Bitmap? = null
            // The default pin is read synchronously from settings bitmaps, then scaled and tinted
            // with the section color; if there is no bitmap, the marker keeps its stock icon.
            if (Utils.isStringValid(Settings.getGbsettingsSectionsDefaultpiniconImageurl(mSectionId))) {
                pinBitmap = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultpiniconImageurl(mSectionId))
            }

            if (pinBitmap != null) {
                pinBitmap = UiUtils.createScaledPin(pinBitmap)
                pinBitmap = UiUtils.createColoredBitmap(pinBitmap, Settings.getGbsettingsSectionsDefaultpiniconcolor(mSectionId))
                mMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(pinBitmap))
                // An anchor of 0.5,0.5 centers the icon on the coordinate rather than on its
                // bottom edge.
                mMarker?.setAnchor(0.5f, 0.5f)
            }
        }
    }

    protected open fun updateMarkerIconWithColoredPin(bitmap: Bitmap?) {
        if (bitmap != null) {
            try {
                val pinBitmap = UiUtils.createScaledPin(bitmap)
                // Inside the try block, so a null point or a failed bitmap step is logged instead
                // of thrown.
                val scaledIcon = UiUtils.createColoredBitmap(pinBitmap, mMapPoint!!.pinIconColor)
                mMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(scaledIcon))
                mMarker?.setAnchor(0.5f, 0.5f)
            } catch (e: Exception) {
                GBLog.e(TAG, e.message, e)
            }

        }
    }

    protected open fun updateMarkerIconPin(bitmap: Bitmap?) {
        if (bitmap != null) {
            try {
                val scaledIcon = UiUtils.createScaledPin(bitmap)
                mMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(scaledIcon))
                mMarker?.setAnchor(0.5f, 0.5f)
            } catch (e: Exception) {
                GBLog.e(TAG, e.message, e)
            }

        }
    }

    protected open fun updateMarkerIconWithThumbPin(thumbnail: Bitmap?) {
        try {
            if (mMarker != null) {
                // Runs even with a null thumbnail, so the pin is still drawn when loading fails;
                // it is skipped when no marker exists yet.
                val thumbPinBitmap = MapsUtils.createCustomThumbPin(thumbnail, 135, mPinShadow, mPinBorderPaint)
                mMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(thumbPinBitmap))
                mMarker?.setAnchor(0.5f, 0.5f)
            }
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }
    }

    enum class ButtonType {
        ROUTE, TEL, MAIL, WEBSITE
    }

    /**
     * Each type sets a single-line, end-ellipsized label and a click action; ROUTE returns the
     * button unstyled and without a listener.
     */
    protected open fun createButton(type: ButtonType, layoutId: Int): GBButtonIcon {
        val maxLine = 1
        val button = GBButtonIcon(activity)
        val level = Settings.getGbsettingsSectionDetailActionbutton(mSectionId)
        val helper = GBButtonGlobalStyleHelper.startHelperButton(button)
        val iconSize = resources.getDimensionPixelSize(R.dimen.map_detail_icon_w)

        when (type) {
            ButtonType.ROUTE -> {
            }
            ButtonType.TEL -> {
                helper.styleButtonWithLevelAndIcon(layoutId, level, "phone", iconSize)
                button.textView.maxLines = maxLine
                button.textView.ellipsize = TextUtils.TruncateAt.END
                val text = mMapPoint?.phoneNumber
                button.setText(text)
                // Dials phoneNumberUrl, not the phoneNumber shown as the label.
                button.setOnClickListener { IntentUtils.dialNumber(activity, mMapPoint?.phoneNumberUrl) }
            }

            ButtonType.MAIL -> {
                helper.styleButtonWithLevelAndIcon(layoutId, level, "email", iconSize)
                button.textView.maxLines = maxLine
                button.textView.ellipsize = TextUtils.TruncateAt.END
                button.setText(Settings.getGbsettingsSectionsSendMail(mSectionId))
                button.setOnClickListener { IntentUtils.sendMail(activity, "", "", mMapPoint!!.email) }
            }

            ButtonType.WEBSITE -> {
                helper.styleButtonWithLevelAndIcon(layoutId, level, "web", iconSize)
                button.textView.maxLines = maxLine
                button.textView.ellipsize = TextUtils.TruncateAt.END
                button.setText(Settings.getGbsettingsSectionDetailBrowsewebsite(mSectionId))
                button.setOnClickListener {
                    // The website is first tried as an internal link; only if that is not handled
                    // is it opened as a custom or external page.
                    if (!GBLinksManager.instance().processInternalLink(mMapPoint!!.website, GBLinkContextBundle.createWebviewContext(requireActivity(), mMapPoint!!.website, mSectionId))) {
                        GBLinksManager.instance().goToCustomOrExternalWeb(activity, mMapPoint!!.website, mSectionId)
                    }
                }
            }
        }
        return button
    }

    override fun loadWV() {
        // A missing or invalid base URL, or one that trims to "/" (for example " / "), is replaced
        // by the app's base URL.
        var baseUrl = Settings.getGbsettingsWebviewbaseurl()
        if (Utils.isStringValid(baseUrl)) {
            if (baseUrl.trim().contentEquals("/")) {
                baseUrl = GBLinksManager.getAppBaseURL()
            }
        } else {
            baseUrl = GBLinksManager.getAppBaseURL()
        }
        mWebView?.loadDataWithBaseURL(baseUrl, mHtmlContent, "text/html", "UTF-8", null)
    }

    override fun imageRetrieved(imgUrl: String?, absoluteUrl: String) {
        GBLog.i(TAG, "Image retrieved $absoluteUrl")
        if (mWebView != null) {
            val javascriptUrl = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d, %d);", imgUrl, "file://$absoluteUrl", 100, -1, if (Settings.getGbsettingsSectionDetailDisableDiaporama(mSectionId)) 1 else 0)
            GBLog.d(TAG, "Load image in Webview : $javascriptUrl")
            mWebView?.loadUrl(javascriptUrl)
        }

        // Posted even when the WebView is null; after one second, iframes are handled again so
        // that those laid out after the image insert are processed.
        mHandler.postDelayed({ Utils.handleDetailIframes(mWebView, mSectionId) }, 1000)
    }

    /**
     * Called once in onCreate, after mSectionId, mIsRtl and mBackgroundShape are set, so
     * implementations can rely on them.
     */
    protected abstract fun formatHtml(): String

    companion object
}

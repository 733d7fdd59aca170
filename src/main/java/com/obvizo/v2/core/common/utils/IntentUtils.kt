package com.obvizo.v2.core.common.utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URISyntaxException

object IntentUtils {

    private val TAG = IntentUtils::class.java.simpleName

    /**
     * Shares the item's title and link through the apps of the device
     */
    @JvmStatic
    fun share(activity: Activity, title: String?, url: String?, itemId: String?, sectionId: String) {
        // Invalid parts are dropped: the title and URL go on two lines, or only the title when the
        // URL is empty.
        val text = listOf(title, url).filter { Utils.isStringValid(it) }.joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, title))
    }

    /**
     * Opens the dialer on the number ("tel:..." or the bare number)
     */
    @JvmStatic
    fun dialNumber(context: Context?, phoneNumber: String?) {
        if (context == null || !Utils.isStringValid(phoneNumber)) return
        // The "tel:" prefix is added only when it is missing.
        val uri = if (phoneNumber!!.startsWith("tel:")) phoneNumber else "tel:$phoneNumber"
        startActivity(context, Intent(Intent.ACTION_DIAL, Uri.parse(uri)))
    }

    /**
     * Opens a mail app on a new mail to the address
     */
    @JvmStatic
    fun sendMail(context: Context?, subject: String, body: String, email: String?) {
        context ?: return
        // A null address gives a bare "mailto:", leaving the recipient empty.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email ?: "")))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        startActivity(context, intent)
    }

    /**
     * Opens the link in the app of the device that shows it
     */
    @JvmStatic
    fun doActionView(activity: Activity, url: String) {
        startActivity(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Starts an "intent://" link; when no app takes it, opens its fallback page, else its app's store page
     */
    @JvmStatic
    fun processIntentUri(activity: Activity, uri: String) {
        val intent = try {
            // URI_INTENT_SCHEME reads the package, extras and flags written in the intent: link.
            Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            GBLog.e(TAG, "Bad link $uri")
            return
        }
        // A page's link opens what a browser may open: no component or selector of its own
        intent.addCategory(Intent.CATEGORY_BROWSABLE).component = null
        intent.selector = null
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // browser_fallback_url is the standard fallback extra of intent: links.
            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
            when {
                Utils.isStringValid(fallbackUrl) -> doActionView(activity, fallbackUrl!!)
                // With a package known, that package's store page opens.
                intent.`package` != null -> doActionView(activity, "market://details?id=" + intent.`package`)
                else -> GBLog.e(TAG, "No app for $uri")
            }
        }
    }

    /**
     * Shows the web page in the app, full screen over the current screen (back closes it)
     */
    @JvmStatic
    fun startInternalBrowser(activity: Activity, url: String, sectionId: String) {
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a WebViewClient set, links load inside this web view instead of another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
        val dialog = Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        dialog.setContentView(webView)
        // The web view is destroyed with the dialog.
        dialog.setOnDismissListener { webView.destroy() }
        dialog.show()
    }

    /**
     * A new entry of the media store for the camera to write into
     */
    @JvmStatic
    fun createImageUri(activity: Activity): Uri? = MediaUtils.createMediaUri(MediaUtils.MediaType.PICTURE)

    /**
     * A missing app is logged instead of throwing.
     */
    private fun startActivity(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            GBLog.e(TAG, "No app for ${intent.data}", e)
        }
    }
}

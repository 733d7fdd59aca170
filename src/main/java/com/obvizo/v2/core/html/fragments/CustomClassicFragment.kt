/*
 * Shows one page of a plugin section in a PluginWebView. onCreateView builds and configures the
 * web view from the fragment arguments. onViewCreated downloads the page's HTML on the IO
 * dispatcher and loads it under the section's plugin files base URL. URL navigation goes through
 * the view's interpretUrl, and the web view is paused and resumed along with the fragment.
 */
package com.obvizo.v2.core.html.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.views.PluginWebView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.PluginFilesManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.html.utils.PluginParams
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

/**
 * Screen of a plugin section, and of the pages its pages open (navigate.push / navigate.modal): a page of the
 * section's files on the backend (baseUrl/rewritedUrl/<page>.html, index.html first) in a PluginWebView, which gives
 * it the app's API
 */
class CustomClassicFragment : Fragment() {

    private lateinit var webView: PluginWebView

    /**
     * This is read from the arguments at each access, so it needs the arguments set by newInstance
     * and throws if SECTION_ID is missing.
     */
    private val sectionId: String
        get() = requireArguments().getString(SECTION_ID)!!

    /** The page on the backend */
    private val pageUrl: String
        get() = Settings.getBaseUrl() + "/" + Settings.getGbsettingsSectionRewritedurl(sectionId) + "/" + (requireArguments().getString(PAGE) ?: "index") + ".html"

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        webView = PluginWebView(requireActivity())
        webView.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionId))
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.init(PluginWebView.PluginSettings(sectionId, args.getInt(SUBSECTION_INDEX), args.getSerializable(PLUGIN_PARAMS) as PluginParams))
        // The web view is given the backend page URL as its href, while the HTML itself is loaded
        // later under the plugin files base URL.
        webView.setGbHref(pageUrl)
        webView.setPageParams(pageParams(args.getString(POST_PARAMS)))
        webView.webViewClient = object : WebViewClient() {
            // Returning interpretUrl's result lets the view decide which URLs it handles itself;
            // true stops the WebView from loading the URL.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = webView.interpretUrl(url)

            override fun onPageFinished(view: WebView, url: String?) = webView.onPageFinish(this@CustomClassicFragment)
        }
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The URL is evaluated once here, on the main thread, so the IO block and the log use the
        // same URL without calling the fragment's getters from a background thread.
        val pageUrl = pageUrl
        viewLifecycleOwner.lifecycleScope.launch {
            val html = withContext(Dispatchers.IO) {
                try {
                    String(DataManager.readUrl(pageUrl))
                } catch (e: IOException) {
                    GBLog.e(TAG, "Plugin page not loaded: $pageUrl", e)
                    // Only an IOException is caught; null then shows the error toast below instead
                    // of loading the page.
                    null
                }
            }
            if (html == null) {
                Toast.makeText(requireContext(), Languages.getErrorTitle(), Toast.LENGTH_SHORT).show()
            } else {
                // The trailing slash makes the base URL a directory, so relative paths in the
                // HTML, such as script.js, resolve inside it.
                webView.loadDataWithBaseURL(PluginFilesManager.getInstance().getPluginsBaseUrl(sectionId) + "/", html, "text/html", "UTF-8", null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    /** The page's parameters (_GB.params): the JSON object the opening page gave */
    private fun pageParams(postparams: String?): Map<String, Any>? = try {
        // A null postparams becomes "", which JSONObject rejects with a JSONException, so a
        // missing or malformed value yields null rather than a map.
        val json = JSONObject(postparams ?: "")
        // Top-level keys map to their values as org.json returns them, and nested objects stay
        // JSONObject; for example, {"id":3} gives {id=3}.
        json.keys().asSequence().associateWith { json.get(it) }
    } catch (e: JSONException) {
        null
    }

    companion object {
        private const val TAG = "CustomClassicFragment"
        private const val SECTION_ID = "sectionId"
        private const val SUBSECTION_INDEX = "subsectionIndex"
        private const val PLUGIN_PARAMS = "pluginParams"
        private const val PAGE = "page"
        private const val POST_PARAMS = "postParams"

        /**
         * @param page the page's name among the section's files (without ".html"), null for the section's first page
         * @param postparams the page's parameters, a JSON object
         */
        fun newInstance(sectionId: String, subsectionIndex: Int, moduleType: ModuleType, pluginParams: PluginParams, page: String?,
                        postparams: String): Fragment = CustomClassicFragment().apply {
            arguments = Bundle().apply {
                putString(SECTION_ID, sectionId)
                putInt(SUBSECTION_INDEX, subsectionIndex)
                putSerializable(PLUGIN_PARAMS, pluginParams)
                putString(PAGE, page)
                putString(POST_PARAMS, postparams)
            }
        }
    }
}

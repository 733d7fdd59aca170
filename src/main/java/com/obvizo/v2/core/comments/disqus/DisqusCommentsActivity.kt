/*
 * Shows an item's Disqus thread by building an HTML page in memory and loading it into a WebView.
 * The page's script sets disqus_config from the intent's URL, identifier and title, then appends
 * the forum's embed.js. Callers start it through startActivity, which packs the five extras that
 * onCreate reads back, with empty strings used when the URL, identifier or title is missing.
 */
package com.obvizo.v2.core.comments.disqus

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.obvizo.v2.R
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import org.json.JSONObject

/**
 * The Disqus comments of an item: Disqus's embed code for the item's page (its URL, identifier and title) in the
 * section's Disqus forum (its shortname), in a web view whose page has the item's URL
 */
class DisqusCommentsActivity : AppCompatActivity() {

    /**
     * JavaScript must run here, because the whole page is an inline script that loads Disqus's
     * embed script.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.disqus_comments_activity)
        NavbarUtils.generateNavbar(this, intent.getStringExtra(EXTRA_SECTION_ID) ?: "", -1, false, false, findViewById(R.id.navbar_container))
            .addBackButton { onBackPressedDispatcher.onBackPressed() }

        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val webView = findViewById<WebView>(R.id.disqus_webview)
        webView.settings.javaScriptEnabled = true
        // DOM storage gives the page's scripts localStorage and sessionStorage, which are off by
        // default in a WebView.
        webView.settings.domStorageEnabled = true
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        // JSONObject.quote turns each value into a quoted, escaped JavaScript string literal, so a
        // title such as He said "hi" becomes "He said \"hi\"" and cannot end the script early.
        val html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>" +
            "<div id=\"disqus_thread\"></div><script>var disqus_config = function () {" +
            "this.page.url = ${JSONObject.quote(url)};" +
            "this.page.identifier = ${JSONObject.quote(intent.getStringExtra(EXTRA_IDENTIFIER) ?: "")};" +
            "this.page.title = ${JSONObject.quote(intent.getStringExtra(EXTRA_TITLE) ?: "")};};" +
            "(function () {var d = document, s = d.createElement('script');" +
            "s.src = 'https://${intent.getStringExtra(EXTRA_SHORTNAME)}.disqus.com/embed.js';" +
            "s.setAttribute('data-timestamp', +new Date());(d.head || d.body).appendChild(s);})();</script></body></html>"
        // Using the item's URL as the base URL gives the generated page that address, and relative
        // references in the page resolve against it.
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
    }

    companion object {
        private const val EXTRA_SECTION_ID = "sectionIndex"
        private const val EXTRA_SHORTNAME = "shortname"
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_IDENTIFIER = "identifier"

        @JvmStatic
        fun startActivity(context: Context, sectionId: String, shortname: String?, url: String?, title: String?, identifier: String?) {
            context.startActivity(Intent(context, DisqusCommentsActivity::class.java)
                .putExtra(EXTRA_SECTION_ID, sectionId)
                .putExtra(EXTRA_SHORTNAME, shortname)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_IDENTIFIER, identifier))
        }
    }
}

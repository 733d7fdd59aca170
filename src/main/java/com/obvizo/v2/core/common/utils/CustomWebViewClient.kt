package com.obvizo.v2.core.common.utils

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obvizo.v2.core.data.links.GBLinksManager

/**
 * The client of the content web views: the app's javascript interfaces ([getJavascriptInterfaceNames]) are given to
 * the app's own pages only, and taken away when the web view goes to a page of another site
 */
open class CustomWebViewClient : WebViewClient() {

    /**
     * The names of the javascript interfaces the web view's pages are given
     */
    open fun getJavascriptInterfaceNames(): Array<String> = emptyArray()

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        if (url.startsWith("http") && !url.startsWith(GBLinksManager.getAppBaseURL())) {
            getJavascriptInterfaceNames().forEach { view.removeJavascriptInterface(it) }
        }
        super.onPageStarted(view, url, favicon)
    }
}

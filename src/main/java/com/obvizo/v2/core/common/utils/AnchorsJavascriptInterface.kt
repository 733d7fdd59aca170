package com.obvizo.v2.core.common.utils

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * The page's "AnchorsInterface": a tap on a link to an anchor of the page (see PluginWebView.handleAnchors) tells the
 * listener where the anchor's target is, on the main thread
 */
class AnchorsJavascriptInterface(private val listener: AnchorClickListener) {

    private val mHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun onAnchorClicked(position: Int) {
        mHandler.post { listener.onAnchorClicked(position) }
    }

    interface AnchorClickListener {
        /**
         * @param position the target's distance from the top of the page
         */
        fun onAnchorClicked(position: Int)
    }
}

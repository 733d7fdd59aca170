package com.obvizo.v2.core.common.utils

import android.app.Activity
import android.webkit.JavascriptInterface
import com.obvizo.v2.core.data.links.GBLinksManager

/**
 * The page's "VideoHTML5": a video of the page that starts playing is shown by the device's player
 */
class HTML5VideoInterface(private val activity: Activity?, private val sectionId: String) {

    @JavascriptInterface
    fun playVideo(url: String) {
        activity?.runOnUiThread { GBLinksManager.instance().processLink(activity, url, sectionId, true) }
    }
}

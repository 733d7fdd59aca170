package com.obvizo.v2.core.data.links

import android.content.Context

/**
 * Where a link was followed from: the screen, the link and the section showing it
 */
class GBLinkContextBundle private constructor(val context: Context, val url: String, val sectionId: String) {

    companion object {
        /**
         * A link followed from a web page of a section
         */
        fun createWebviewContext(context: Context, url: String, sectionId: String) = GBLinkContextBundle(context, url, sectionId)
    }
}

package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView of the content pages
 */
abstract class ObservableWebView : WebView {

    constructor(context: Context?) : super(context)

    /**
     * The constructor that layout inflation calls; a subclass declared in XML needs it.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Makes the page's links to anchors scroll to their targets
     */
    abstract fun handleAnchors()

    /**
     * Told of the scrolls of a scrolling view
     */
    interface OnScrollChangedCallback {
        /**
         * @param previousScroll the previous vertical scroll
         * @param currentScroll the new vertical scroll
         */
        fun onScroll(previousScroll: Int, currentScroll: Int)
    }
}

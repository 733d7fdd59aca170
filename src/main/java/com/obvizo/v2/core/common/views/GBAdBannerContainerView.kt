package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Stand-in for the ad banner container: no ad network is served here, so no ad is ever loaded or shown and the
 * container stays empty (gone). Only its place in the layout (its bottom margin) is managed.
 */
class GBAdBannerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        visibility = GONE
    }

    /**
     * The insets the banner's height would be added to; an empty container adds nothing
     */
    fun setInsetId(insetId: String) {
    }

    /**
     * No ad is served: the container stays empty
     */
    fun initializeAdBanner(sectionId: String) {
        visibility = GONE
    }

    /**
     * No ad is served, whether or not the item may show one: the container stays empty
     */
    fun refreshAdBanner(sectionId: String, showAd: Boolean) {
        visibility = GONE
    }

    fun setAdBottomMargin(bottomMargin: Int) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.bottomMargin = bottomMargin
            layoutParams = it
        }
    }
}

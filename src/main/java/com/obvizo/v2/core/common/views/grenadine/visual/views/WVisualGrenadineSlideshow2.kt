/*
 * Background view that inflates the slideshow layout into itself and exposes its root container
 * and the list slideshow it holds. setIsRtl changes only the root container's direction, because
 * the slideshow itself is pinned to left-to-right when the view is created. setPictureInSlideshow
 * wraps one picture URL and its fallback bitmap in a single indicator and hands it to the
 * slideshow.
 */
package com.obvizo.v2.core.common.views.grenadine.visual.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.views.CommonListSlideshowCell
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.grenadine.visual.indicators.VisualGrenadineSlideshowIndicator

/**
 * This is the slideshow used under the new notion of background view
 */
class WVisualGrenadineSlideshow2 @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null) : GBBackgroundViewV2(context, attrs) {
    private val ID = R.layout.widget_visual_grenadine_slideshow2

    val mRootContainer : GBFrameLayout
    val mSlideshow : CommonListSlideshowCell


    init {
        LayoutInflater.from(context).inflate(ID, this, true)

        mRootContainer = findViewById(R.id.visual_grenadine_slideshow_root)
        mSlideshow = findViewById(R.id.visual_grenadine_slideshow)

        // Whatever direction is later set on the root container, the slideshow stays
        // left-to-right.
        mSlideshow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)

        shouldClipOnChild = true
    }

    fun setIsRtl(isRtl : Boolean) {
        mRootContainer.setIsRtl(isRtl)
    }

    fun setPictureInSlideshow(picUrl:String?, defaultThumb: Bitmap?) {
        // Each call passes a new one-element indicator list built from the URL and bitmap, either
        // of which may be null.
        mSlideshow.addIndicators(arrayListOf<GBRecyclerViewIndicator<*, *, *>>(VisualGrenadineSlideshowIndicator(picUrl, defaultThumb)))
    }


    enum class ViewPosition{
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    }
}

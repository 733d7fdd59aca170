/*
 * A compound view that inflates a fixed layout with a slideshow area, a top-right icon container
 * and a bottom-right text label, and exposes each as a public field. Callers style each region
 * with the applyShape methods, which build a shape from settings and clip the region to it. They
 * fill the slideshow with setPicturesInSlideshow, which caps the photo list and falls back to one
 * default thumbnail. The constructor inflates the layout before looking up the children, so every
 * field refers to an inflated child.
 */
package com.obvizo.v2.core.common.views.grenadine.visual.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.common.views.CommonListSlideshowCell
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.grenadine.visual.indicators.VisualGrenadineSlideshowIndicator
import com.obvizo.v2.core.data.models.content.GBItemPhoto
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

class WVisualGrenadineSlideshow  : RelativeLayout {
    private val ID = R.layout.widget_visual_grenadine_slideshow


    val mSlideshowContent : RelativeLayout
    val mSlideshow : CommonListSlideshowCell
    val mBottomRightInfo : GBTextView
    val mTopRightActionContent : RelativeLayout
    val mTopRightActionIcon : GBImageView

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    /**
     * Inflating with attachToRoot true makes the layout's views children of this RelativeLayout,
     * so the findViewById calls below can find them; every non-null val must be assigned here.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(ID, this, true)

        mSlideshowContent = findViewById(R.id.visual_grenadine_slideshow_content)
        mSlideshow = findViewById(R.id.visual_grenadine_slideshow)
        mBottomRightInfo = findViewById(R.id.visual_grenadine_slideshow_bottomInfo_text)
        mTopRightActionContent = findViewById(R.id.visual_grenadine_slideshow_topRight_content)
        mTopRightActionIcon = findViewById(R.id.visual_grenadine_slideshow_topRight_icon)

        // Forces left-to-right layout on the slideshow so its slide order is not mirrored under a
        // right-to-left locale.
        mSlideshow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
    }

    fun applyShapeOnSlideshow(gbSettingsShape: GBSettingsShape) {
        val shape = GBUISettingsHelper.buildGBUIShape(gbSettingsShape)
        // Without clipToOutline the provider's outline would only shape shadows; setting it makes
        // the content's drawing clip to the shape.
        mSlideshowContent.clipToOutline = true
        mSlideshowContent.outlineProvider = GBUiUtils.createShapeOutlineProvider(context, shape)
    }

    fun applyShapeOnTopRightComponent(gbSettingsShape: GBSettingsShape, @ColorInt color : Int) {
        val shape = GBUISettingsHelper.buildGBUIShape(gbSettingsShape)
        mTopRightActionContent.clipToOutline = true
        mTopRightActionContent.outlineProvider = GBUiUtils.createShapeOutlineProvider(context, shape)
        // The background color is painted inside the clipped outline, so the shape becomes visible
        // as a filled badge.
        mTopRightActionContent.setBackgroundColor(color)
    }

    fun applyShapeOnBottomRightComponent(gbSettingsShape: GBSettingsShape, @ColorInt color : Int) {
        val shape = GBUISettingsHelper.buildGBUIShape(gbSettingsShape)
        mBottomRightInfo.clipToOutline = true
        mBottomRightInfo.outlineProvider = GBUiUtils.createShapeOutlineProvider(context, shape)
        mBottomRightInfo.setBackgroundColor(color)
    }

    /**
     * Set pictures in the slideshow of this cell
     * @param images the images url to add
     * @param imagesMaxCount the slideshow max pictures, if this value is set to 0 we want all pictures
     * @param defaultThumb the default image to set
     */
    fun setPicturesInSlideshow(images: List<GBItemPhoto>, imagesMaxCount: Int, defaultThumb: Bitmap) {
        val list = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
        val photoNumbers = images.size
        // A value of 0, or one at or above the photo count, takes every photo: 10 photos with max
        // 3 gives 3, with max 0 gives 10, with max 15 gives 10.
        val iterationsMax = when{
            imagesMaxCount == 0 || imagesMaxCount >= photoNumbers -> photoNumbers
            else -> imagesMaxCount
        }
        for (i in 0 until iterationsMax) {
            list.add(VisualGrenadineSlideshowIndicator(images[i].url, defaultThumb))
        }
        // With no images, one indicator still shows the default thumbnail; its url argument is
        // omitted and left to its default.
        if (list.isEmpty()) {
            list.add(VisualGrenadineSlideshowIndicator(defaultThumb = defaultThumb))
        }
        mSlideshow.addIndicators(list)
        // Resets the dot indicator's index after the new indicators are handed to the slideshow.
        mSlideshow.recyclerIndicatorDots.resetIndex()
    }
}

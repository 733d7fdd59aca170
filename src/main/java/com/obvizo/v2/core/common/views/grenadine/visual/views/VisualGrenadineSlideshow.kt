/*
 * A compound view that inflates a fixed layout and exposes its child views: a slideshow, the
 * container holding it, a bottom-right text label and a top-right action area. After construction,
 * callers style the three regions with the shape methods, which turn a settings shape into an
 * outline and clip the region to it. They fill the slideshow with setPicturesInSlideshow, which
 * builds one indicator per picture up to a cap.
 */
package com.obvizo.v2.core.common.views.grenadine.visual.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.common.views.CommonListSlideshowCell
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.grenadine.visual.indicators.VisualGrenadineSlideshowIndicator
import com.obvizo.v2.core.common.views.shadow.GBExternalShadow
import com.obvizo.v2.core.data.models.content.GBItemPhoto
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

class VisualGrenadineSlideshow : RelativeLayout {

    /**
     * Layout inflated by the three-argument constructor; every id looked up there must exist in
     * it.
     */
    private val ID = R.layout.visual_grenadine_slideshow

    /**
     * These views are assigned once, right after inflation, so they are ready as soon as the view
     * is constructed.
     */
    val mSlideshowShadow: GBExternalShadow
    val mSlideshowContent: RelativeLayout
    val mSlideshow: CommonListSlideshowCell
    val mBottomRightInfo: GBTextView
    val mTopRightActionContent: RelativeLayout
    val mTopRightActionIcon: GBImageView

    // ---- Constructor ----
    constructor(context: Context) : this(context, null)

    /**
     * The shorter constructors chain down to the three-argument one, so inflation and lookups run
     * once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // With attachToRoot set to true, the inflated views become children of this layout, so
        // findViewById on this finds them.
        LayoutInflater.from(context).inflate(ID, this, true)

        // Extract UI views
        mSlideshowShadow = findViewById(R.id.visual_grenadine_slideshow_shadow)
        mSlideshowContent = findViewById(R.id.visual_grenadine_slideshow_content)
        mSlideshow = findViewById(R.id.visual_grenadine_slideshow)
        mBottomRightInfo = findViewById(R.id.visual_grenadine_slideshow_bottomInfo_text)
        mTopRightActionContent = findViewById(R.id.visual_grenadine_slideshow_topRight_content)
        mTopRightActionIcon = findViewById(R.id.visual_grenadine_slideshow_topRight_icon)

        // The slideshow is laid out LTR by default
        mSlideshow.layoutDirection = LAYOUT_DIRECTION_LTR
    }

    /**
     * Apply shape setting on the Slideshow content.
     */
    fun applyShapeOnSlideshow(gbSettingsShape: GBSettingsShape) {
        val shapeDecorator = GBUISettingsHelper.buildGBUIShape(gbSettingsShape)
        // With clipToOutline on, the content is drawn cut to the outline shape, not just given
        // that shape for shadows.
        mSlideshowContent.clipToOutline = true
        mSlideshowContent.outlineProvider = GBUiUtils.createShapeOutlineProvider(context, shapeDecorator)
    }

    /**
     * Apply shape setting on the Top Right Right content.
     */
    fun applyShapeOnTopRightComponent(gbSettingsShape: GBSettingsShape, backgroundColor: Int) {
        val shapeDecorator = GBUISettingsHelper.buildGBUIShape(gbSettingsShape)
        mTopRightActionContent.clipToOutline = true
        mTopRightActionContent.outlineProvider = GBUiUtils.createShapeOutlineProvider(context, shapeDecorator)
        // The background colour is clipped to the same shape because clipping is already enabled.
        mTopRightActionContent.setBackgroundColor(backgroundColor)
    }

    /**
     * Apply shape setting on the Bottom Right Right content.
     */
    fun applyShapeOnBottomRightComponent(gbSettingsShape: GBSettingsShape, backgroundColor: Int) {
        val shapeDecorator = GBUISettingsHelper.buildGBUIShape(gbSettingsShape)
        mBottomRightInfo.clipToOutline = true
        mBottomRightInfo.outlineProvider = GBUiUtils.createShapeOutlineProvider(context, shapeDecorator)
        mBottomRightInfo.setBackgroundColor(backgroundColor)
    }

    /**
     * Set images in slideshow
     *
     * @param pictures full list of pictures
     * @param nbPicturesMax maxiumum of pictures (0 = no limit)
     * @param defaultImage default image for slideshow
     */
    fun setPicturesInSlideshow(
        pictures: List<GBItemPhoto>,
        nbPicturesMax: Int,
        defaultImage: Bitmap?
    ) {
        val indicators = mutableListOf<GBRecyclerViewIndicator<*, *, *>>()
        val nbPictures = pictures.size
        // Worked cases with 5 pictures: a max of 0 gives 5, a max of 3 gives 3, and a max of 8
        // gives 5. A negative max gives an empty loop and falls through to the fallback below.
        val nbPicturesToUse = if ((nbPicturesMax == 0) || (nbPicturesMax >= nbPictures)) nbPictures else nbPicturesMax
        for (i in 0 until nbPicturesToUse) {
            indicators.add(VisualGrenadineSlideshowIndicator(pictures[i]?.url, defaultImage))
        }
        // An empty picture list still yields one indicator, built with no url and only the default
        // image.
        if (indicators.isEmpty()) {
            indicators.add(VisualGrenadineSlideshowIndicator(null, defaultImage))
        }

        // Add indicators from templates
        mSlideshow.addIndicators(indicators)
        // The reset runs after the new indicators are added, so it applies to the replaced set.
        mSlideshow.recyclerIndicatorDots.resetIndex()
    }

}

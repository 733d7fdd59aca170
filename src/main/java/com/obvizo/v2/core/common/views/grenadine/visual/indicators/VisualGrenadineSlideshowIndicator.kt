/*
 * Supplies one slideshow page cell to the recyclerindicator adapter. Each cell is a GBImageView
 * that fills the list and crops its picture to fill, and refreshCell loads the page's url into it.
 * The default thumbnail is passed through as the UI parameters, so it reaches refreshCell as the
 * loader's default bitmap.
 */
package com.obvizo.v2.core.common.views.grenadine.visual.indicators

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.images.GBImageLoader

/**
 * A page of a slideshow: one picture filling the slideshow, the default thumbnail until it is loaded (or without one)
 */
class VisualGrenadineSlideshowIndicator(url: String? = null, private val defaultThumb: Bitmap?) :
    GBRecyclerViewIndicator<GBImageView, String?, Bitmap?>(url) {

    override fun getViewCell(context: Context, parent: ViewGroup) = GBImageView(context)

    /**
     * The section id is ignored, so every cell of this indicator gets the same thumbnail.
     */
    override fun getUIParameters(sectionId: String?): Bitmap? = defaultThumb

    override fun initCell(holder: GBRecyclerViewHolder<GBImageView>, uiParameters: Bitmap?) {
        // MATCH_PARENT in both directions makes each page as large as the list.
        holder.view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        holder.view.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<GBImageView>, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: Bitmap?, position: Int, viewType: Int) {
        GBImageLoader.init().url(objectData).displayInto(holder.view).defaultBitmap(uiParameters).useCache().loadImage()
    }
}

package com.obvizo.v2.core.events.list.indicator

import android.view.View
import com.obvizo.v2.core.data.images.ImageFileListener
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.obvizo.v2.core.events.list.views.EventListCondensedCell

/**
 * Shows the cell's thumbnail once its image is loaded, hides it when the image fails
 */
class ThumbListener(private val cell: EventListCondensedCell) : ImageFileListener {

    override fun onImageFileLoadStarted() {}

    override fun onImageFileLoadSuccess(imageResponse: GBImageResponse) {
        cell.mThumbShadow.visibility = View.VISIBLE
    }

    override fun onImageFileLoadFailed(imageResponse: GBImageResponse) {
        cell.mThumbShadow.visibility = View.GONE
    }
}

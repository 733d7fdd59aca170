package com.obvizo.v2.core.articles.list.indicators

import android.view.View
import com.obvizo.v2.core.data.images.ImageFileListener
import com.obvizo.v2.core.data.images.models.GBImageResponse

/**
 * Shows the thumbnail's container once its image is loaded, hides it when the image fails
 */
class ThumbLoadListener(private val thumbContainer: View) : ImageFileListener {

    override fun onImageFileLoadStarted() {}

    override fun onImageFileLoadSuccess(imageResponse: GBImageResponse) {
        thumbContainer.visibility = View.VISIBLE
    }

    override fun onImageFileLoadFailed(imageResponse: GBImageResponse) {
        thumbContainer.visibility = View.GONE
    }
}

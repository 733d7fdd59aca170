package com.obvizo.v2.core.common.utils

import android.app.Activity
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent

/**
 * The page's "GalleryPicture": a tap on one of the item's photos (by its id) shows the photo in its large size, in the
 * device's image viewer, while the page is shown
 */
class OpenPhotoJavascriptInterface(
    private val activity: Activity?,
    private val photos: MutableMap<String, GBPhotoGalleryContent>,
    private val fragment: Fragment
) {

    /**
     * @param isHeader the photo is the page's header, not one of its content
     * @param top, height, left, width where the photo is on the page (dp)
     */
    @JavascriptInterface
    fun showDetailGalleryImage(id: String, isHeader: Boolean, top: Int, height: Int, left: Int, width: Int) {
        val photo = photos[id] ?: return
        val url = DataManager.instance().getItemsAbsoluteUrl(if (Utils.isStringValid(photo.largeUrl)) photo.largeUrl else photo.url)
        fragment.view?.post { activity?.let { IntentUtils.doActionView(it, url) } }
    }
}

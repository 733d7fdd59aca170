package com.obvizo.v2.core.sounds.list.indicators

import android.view.View
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.sounds.list.views.SoundListGrenadineCell

/**
 * Shows the cell's thumbnail once its image is loaded, hides it when the image fails
 */
class ThumbnailCallback(private val cell: SoundListGrenadineCell) : DataManager.OnLoadItemImageListener {

    override fun onImageLoadedSuccess() {
        cell.mThumbShadowContainer.visibility = View.VISIBLE
    }

    override fun onImageLoadedFailed() {
        cell.mThumbShadowContainer.visibility = View.GONE
    }
}

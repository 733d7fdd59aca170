package com.obvizo.v2.core.common.utils

import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import com.obvizo.v2.GBApplication

object MediaUtils {

    enum class MediaType(val collection: Uri, val mimeType: String, val extension: String) {
        PICTURE(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg", "jpg"),
        VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", "mp4")
    }

    /**
     * A new entry of the device's media store, for the camera to write a picture or a video into
     */
    fun createMediaUri(type: MediaType): Uri? {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "${System.currentTimeMillis()}.${type.extension}")
        values.put(MediaStore.MediaColumns.MIME_TYPE, type.mimeType)
        return GBApplication.getAppContext().contentResolver.insert(type.collection, values)
    }
}

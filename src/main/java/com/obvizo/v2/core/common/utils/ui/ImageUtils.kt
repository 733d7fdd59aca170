package com.obvizo.v2.core.common.utils.ui

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object ImageUtils {

    /**
     * The file path of a picture's uri: a file uri's own path, else the file that the media store keeps for it
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
        }
    }
}

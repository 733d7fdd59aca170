package com.obvizo.v2.core.common.utils.activityresult

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia

import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.MediaUtils
import com.obvizo.v2.core.common.utils.getTAG
import com.obvizo.v2.core.data.languages.Languages

class GBActivityResultContracts {
    class PickOrCaptureMediaResultContract : ActivityResultContract<PickOrCaptureMediaRequest, Uri?>() {

        enum class VisualMediaType {
            PICTURE, VIDEO
        }

        override fun createIntent(context: Context, input: PickOrCaptureMediaRequest): Intent {
            // Stored in the companion object so that parseResult can still return the camera
            // target uri.
            pickOrCaptureMediaRequest = input
            // If the uri cannot be created, captureUri stays null and only the gallery picker is
            // offered.
            if(input.provideCaptureUri) pickOrCaptureMediaRequest?.captureUri = generateCaptureUri(input.mediaType)

            var pickIntent = createPickMediaIntent(context, input.mediaType)
            pickOrCaptureMediaRequest?.captureUri?.also { uri ->
                //Camera intent for picture or video
                val extraIntent = if(input.mediaType == VisualMediaType.PICTURE) createCapturePhotoIntent(uri) else createCaptureVideoIntent(uri)

                // Create combined intent with gallery / camera options grouped in a chooser
                pickIntent = Intent.createChooser(pickIntent, if(input.mediaType == VisualMediaType.PICTURE) Languages.getSelectOrTakePhoto() else Languages.getSelectOrTakeVideo())
                // The camera intent is listed beside the picker inside the chooser; the selected
                // app writes to the uri stored above.
                pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(extraIntent))
            }
            return pickIntent
        }

        /**
         *  Generate capture uri for capture choice (Camera)
         * */
        private fun generateCaptureUri(type: VisualMediaType): Uri? {
            // Any failure gives null instead of throwing, so the caller still receives a working
            // picker intent.
            return try {
                MediaUtils.createMediaUri(if(type == VisualMediaType.PICTURE) MediaUtils.MediaType.PICTURE else MediaUtils.MediaType.VIDEO)
            } catch (e : Exception){
                GBLog.e(getTAG(this), "Impossible to generate capture uri $e")
                null
            }
        }

        /**
         *  Create single media selection intent with gallery choice
         * */
        private fun createPickMediaIntent(context: Context, type: VisualMediaType): Intent {
            val pickMediaType = if(type == VisualMediaType.PICTURE) PickVisualMedia.ImageOnly else PickVisualMedia.VideoOnly
            return PickVisualMedia().createIntent(context, PickVisualMediaRequest.Builder().setMediaType(pickMediaType).build())
        }

        /**
         *  Create intent for camera capture of a uri for a Video
         * */
        private fun createCaptureVideoIntent(uri: Uri): Intent {
            return Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }

        /**
         *  Create intent for camera capture of a uri for a Picture
         * */
        private fun createCapturePhotoIntent(uri: Uri): Intent {
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }

        /**
         * A picked uri always takes priority. The stored capture uri is returned only on RESULT_OK
         * when the result intent holds no uri, since a camera writing to EXTRA_OUTPUT may return
         * no data.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            return if (resultCode == Activity.RESULT_OK) {
                // First check appropriate keys then look for clipdata uris
                val clipUri = intent?.let { data ->
                    return@let data.data ?: data.getClipDataUris().firstOrNull()
                }
                // If clip uri is null, check if we passed a capture uri && return it if non null
                return clipUri ?: pickOrCaptureMediaRequest?.captureUri
            } else {
                // Cancel or failure returns null even if a capture uri was prepared.
                null
            }
        }

        // Kept beyond this instance: the host may be recreated while the camera app is open
        companion object {
            private var pickOrCaptureMediaRequest: PickOrCaptureMediaRequest? = null
        }
    }

    companion object {
        // Extract uris for multiple selection
        internal fun Intent.getClipDataUris(): List<Uri> {
            // Use a LinkedHashSet to maintain any ordering that may be
            // present in the ClipData
            val resultSet = LinkedHashSet<Uri>()
            // The primary data uri is added first so it leads the list; the set then drops any
            // repeat of it found in the clip data.
            this.data?.let { data ->
                resultSet.add(data)
            }
            val clipData = this.clipData
            // Empty only when there is neither a data uri nor clip data.
            if (clipData == null && resultSet.isEmpty()) {
                return emptyList()
            } else if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    // Clip items without a uri, such as text items, are skipped.
                    val uri = clipData.getItemAt(i).uri
                    if (uri != null) {
                        resultSet.add(uri)
                    }
                }
            }
            return ArrayList(resultSet)
        }
    }
}

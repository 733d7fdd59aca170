package com.obvizo.v2.core.common.utils.activityresult

import android.net.Uri

/**
 * A request to pick a picture or a video from the gallery or, when a capture uri is provided, to take it with the
 * camera into that uri (filled in when the request is launched)
 */
class PickOrCaptureMediaRequest(
    val mediaType: GBActivityResultContracts.PickOrCaptureMediaResultContract.VisualMediaType,
    val provideCaptureUri: Boolean
) {
    var captureUri: Uri? = null
}

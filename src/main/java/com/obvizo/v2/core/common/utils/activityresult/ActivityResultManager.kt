/*
 * Keeps one set of Activity Result launchers for each registered AppCompatActivity and lets any
 * caller start a gallery pick, camera capture, permission request or activity-for-result through
 * the most recently registered set. registerForActivityResult builds the launchers and appends
 * them to launchersList. Each launch method stores the caller's callback in a shared field and
 * then launches on the last entry; the result lambdas read those fields when the result arrives.
 * Each kind of request has one callback slot shared by all activities, so a newer launch of that
 * kind replaces any pending callback. unRegisterActivity drops the activity's entry and clears
 * every callback.
 */
package com.obvizo.v2.core.common.utils.activityresult

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

object ActivityResultManager {

    /**
     * The result lambdas read these fields when the result arrives, not when they are registered,
     * so whichever callback was stored by the latest launch of that kind receives the result.
     */
    private var mediaUriCallback: ((Uri?) -> Unit)? = null
    private var multipleContentCallback: ((List<Uri>) -> Unit)? = null
    private var cameraPictureCallback: ((Boolean) -> Unit)? = null
    private var cameraVideoCallback: ((Bitmap?) -> Unit)? = null
    private var permissionRequestCallback: ((Boolean) -> Unit)? = null
    private var multiplePermissionRequestCallback: ((Map<String, @JvmSuppressWildcards Boolean>) -> Unit)? = null
    private var pickOrCaptureMediaRequestCallback: ((Uri?) -> Unit)? = null
    private var simpleActivityResultLauncherRequestCallback: ((ActivityResult) -> Unit)? = null

    /**
     * Returns null instead of throwing on an empty list, so launch calls made with nothing
     * registered do nothing and their callback never fires.
     */
    fun <T> List<T>.getLast(): T? {
        return if (this.isEmpty()) {
            null
        } else {
            this[this.lastIndex]
        }
    }

    /**
     * Entries are kept in registration order, and the last one is treated as the current activity
     * for every launch.
     */
    private val launchersList = ArrayList<ActivityResultManager.Launchers>()

    /**
     * Activities that are not AppCompatActivity are ignored. AndroidX requires these registrations
     * to happen before the activity reaches STARTED. Calling this twice for the same activity adds
     * a second entry.
     */
    fun registerForActivityResult(activity: Activity) {

        (activity as? AppCompatActivity)?.apply {

            val mediaResultLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> mediaUriCallback?.invoke(uri) }
            val multipleContentResultLauncher = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { list -> multipleContentCallback?.invoke(list) }
            val cameraPictureResultLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved -> cameraPictureCallback?.invoke(saved) }
            val cameraVideoResultLauncher = registerForActivityResult(ActivityResultContracts.TakeVideo()) { thumbnail -> cameraVideoCallback?.invoke(thumbnail) }
            val permissionRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> permissionRequestCallback?.invoke(isGranted) }
            val multiplePermissionRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions -> multiplePermissionRequestCallback?.invoke(permissions) }
            val pickOrCaptureMediaRequestLauncher = registerForActivityResult(GBActivityResultContracts.PickOrCaptureMediaResultContract()) { uri -> pickOrCaptureMediaRequestCallback?.invoke(uri) }
            val simpleActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> simpleActivityResultLauncherRequestCallback?.invoke(result) }

            // unRegisterActivity finds the entry by comparing against this same value.
            val id = activity.hashCode()

            val launchers = Launchers(
                mediaResultLauncher = mediaResultLauncher,
                multipleContentResultLauncher = multipleContentResultLauncher,
                cameraPictureResultLauncher = cameraPictureResultLauncher,
                cameraVideoResultLauncher = cameraVideoResultLauncher,
                permissionResultLauncher = permissionRequestLauncher,
                multiplePermissionResultLauncher = multiplePermissionRequestLauncher,
                pickOrCaptureMediaResultLauncher = pickOrCaptureMediaRequestLauncher,
                simpleActivityResultLauncher = simpleActivityResultLauncher,
                id = id
            )

            launchersList.add(launchers)

        }
    }

    fun unRegisterActivity(activity: Activity) {
        (activity as? AppCompatActivity)?.let { act ->
            val launcher = launchersList.find {
                // find returns the first matching entry; when none matches, remove(null) leaves
                // the list unchanged.
                it.id == act.hashCode()
            }
            launchersList.remove(launcher)
            // All callbacks are cleared even while other activities stay registered, so a result
            // still pending for another activity's launch reaches no callback.
            mediaUriCallback = null; multipleContentCallback = null; cameraPictureCallback = null; cameraVideoCallback = null
            permissionRequestCallback = null; multiplePermissionRequestCallback = null; pickOrCaptureMediaRequestCallback = null
            simpleActivityResultLauncherRequestCallback = null
        }
    }

    fun launchGetMediaFromGallery(mediaType: String = "image/*", callback: (Uri?) -> Unit) {
        val imageVideo = when(mediaType) {
            "video/*" -> ActivityResultContracts.PickVisualMedia.VideoOnly
            else -> ActivityResultContracts.PickVisualMedia.ImageOnly
        }
        mediaUriCallback = callback
        launchersList.getLast()?.mediaResultLauncher?.launch(PickVisualMediaRequest.Builder().setMediaType(imageVideo).build())
    }

    fun launchGetMultipleContentFromGallery(callback: (List<Uri>) -> Unit) {
        multipleContentCallback = callback
        launchersList.getLast()?.multipleContentResultLauncher?.launch("*/*")
    }

    /**
     * The camera app writes the photo into uri; the callback gets true only when the image was
     * saved.
     */
    fun launchTakePicture(uri: Uri, callback: (Boolean) -> Unit) {
        cameraPictureCallback = callback
        launchersList.getLast()?.cameraPictureResultLauncher?.launch(uri)
    }

    /**
     * The TakeVideo contract delivers a thumbnail Bitmap, which can be null, instead of a success
     * flag.
     */
    fun launchTakeVideo(uri: Uri, callback: (Bitmap?) -> Unit) {
        cameraVideoCallback = callback
        launchersList.getLast()?.cameraVideoResultLauncher?.launch(uri)
    }

    /**
     * The callback receives whether the single permission was granted.
     */
    fun launchRequestPermission(permission: String, callback: (Boolean) -> Unit) {
        permissionRequestCallback = callback
        launchersList.getLast()?.permissionResultLauncher?.launch(permission)
    }

    fun launchRequestMultiplePermission(permissions: Array<String>, callback: (Map<String, @JvmSuppressWildcards Boolean>) -> Unit) {
        multiplePermissionRequestCallback = callback
        // The callback receives a map from each requested permission name to its grant result.
        launchersList.getLast()?.multiplePermissionResultLauncher?.launch(permissions)
    }

    fun launchPickOrCaptureMedia(pickOrCaptureMediaRequest: PickOrCaptureMediaRequest, callback: (Uri?) -> Unit) {
        pickOrCaptureMediaRequestCallback = callback
        // The request is passed unchanged to the launcher registered with
        // PickOrCaptureMediaResultContract.
        launchersList.getLast()?.pickOrCaptureMediaResultLauncher?.launch(pickOrCaptureMediaRequest)
    }

    fun launchActivityForResult(intent: Intent, callback: (ActivityResult) -> Unit) {
        simpleActivityResultLauncherRequestCallback = callback
        // The callback receives the full ActivityResult, both the result code and the returned
        // Intent.
        launchersList.getLast()?.simpleActivityResultLauncher?.launch(intent)
    }

    /**
     * Groups one activity's launchers with the id used to find them again.
     * registerForActivityResult always fills every field, so the nullable types only add the ?.
     * checks at each launch site.
     */
    private data class Launchers(

        val mediaResultLauncher: ActivityResultLauncher<PickVisualMediaRequest>?,

        val multipleContentResultLauncher: ActivityResultLauncher<String>,

        val cameraPictureResultLauncher: ActivityResultLauncher<Uri>?,

        val cameraVideoResultLauncher: ActivityResultLauncher<Uri>?,

        val permissionResultLauncher: ActivityResultLauncher<String>?,

        val multiplePermissionResultLauncher: ActivityResultLauncher<Array<String>>?,

        val pickOrCaptureMediaResultLauncher: ActivityResultLauncher<PickOrCaptureMediaRequest>?,

        val simpleActivityResultLauncher: ActivityResultLauncher<Intent>,

        val id: Int
    )

}

package com.obvizo.v2.core.common.utils

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.obvizo.v2.GBApplication

/**
 * The app's runtime permissions
 */
object PermissionsUtils {

    /**
     * Whether the camera apps may be asked for a photo or video: Android refuses it to an app that declares the CAMERA
     * permission without holding it
     */
    fun isCameraPermissionForCaptureMediaGranted(): Boolean {
        val context = GBApplication.getAppContext()
        val declared = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty().contains(Manifest.permission.CAMERA)
        return !declared || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }
}

package com.obvizo.v2.core.data.content

import android.app.Activity

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.data.links.GBLinksManager

import java.io.File

/**
 * Where the plugin sections' pages live: their own folder, whose links lead to the section's files on the backend,
 * and the JavaScript toolkit the app gives the pages
 */
class PluginFilesManager private constructor() {

    /** The base URL of a plugin section's pages (no trailing slash) */
    fun getPluginsBaseUrl(sectionId: String): String =
        "file://" + File(GBApplication.getAppContext().filesDir, "plugins/$sectionId").absolutePath

    /** Opens a document of a plugin section ("files" of its settings: paths on the backend) in the device's viewer */
    fun openPDFFile(activity: Activity, docName: String) {
        IntentUtils.doActionView(activity, GBLinksManager.getAppBaseURL() + "/" + docName)
    }

    /** The toolkit script the pages get (assets/GBJSTK.js) */
    fun getGBJSTKFilePath(): String = "file:///android_asset/GBJSTK.js"

    companion object {
        private val sInstance = PluginFilesManager()

        @JvmStatic
        fun getInstance() = sInstance
    }
}

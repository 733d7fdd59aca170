package com.obvizo.v2.core.common.utils

import android.app.Activity
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView

/**
 * Printing through the device's print services
 */
object PrintUtils {

    /** Prints the page the web view shows */
    fun createPrintJob(activity: Activity, webView: WebView) {
        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = activity.title.toString()
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
    }
}

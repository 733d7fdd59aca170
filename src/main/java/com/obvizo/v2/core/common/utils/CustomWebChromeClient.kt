package com.obvizo.v2.core.common.utils

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/**
 * The web pages' browser side: their console messages go to the app's log
 */
class CustomWebChromeClient : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        GBLog.d("WebConsole", "${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
        return true
    }
}

package com.obvizo.v2.core.html.network

import android.os.AsyncTask

import com.obvizo.v2.core.common.utils.GBLog

import org.json.JSONObject

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * A plugin page's HTTP request (gb.request): sends it off the main thread, then tells the callback its answer
 */
class PluginHttpRequestAsyncTask(private val callback: PluginHttpRequestCallback, private val successCallback: String,
                                 private val failCallback: String, private val headers: JSONObject?) :
    AsyncTask<String, Void, PluginHttpRequestAsyncTask.Response>() {

    /** Told of the answer of a request, with the page's callbacks to call */
    interface PluginHttpRequestCallback {
        fun didHttpRequestSuccess(successCallback: String, response: String?)
        fun didHttpRequestFail(failCallback: String, statusCode: Int, response: String?)
    }

    /** The HTTP status (0 when the server could not be reached) and body of an answer */
    class Response(val status: Int, val body: String?)

    /** url, method, body (JSON; sent unless empty or GET) */
    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: String): Response = send(params[0], params[1], params[2], "application/json", headers)

    @Deprecated("AsyncTask")
    override fun onPostExecute(response: Response) {
        if (response.status / 100 == 2) {
            callback.didHttpRequestSuccess(successCallback, response.body)
        } else {
            callback.didHttpRequestFail(failCallback, response.status, response.body)
        }
    }

    companion object {
        private const val TAG = "PluginHttpRequest"

        /** Sends a request and reads its answer, on the calling thread */
        fun send(url: String, method: String, body: String, contentType: String, headers: JSONObject?): Response {
            return try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = method
                headers?.keys()?.forEach { connection.setRequestProperty(it, headers.getString(it)) }
                if (body.isNotEmpty() && method != "GET") {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", contentType)
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val status = connection.responseCode
                val answer = (if (status < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }
                connection.disconnect()
                Response(status, answer)
            } catch (e: IOException) {
                GBLog.e(TAG, "Request failed: $url", e)
                Response(0, null)
            }
        }
    }
}

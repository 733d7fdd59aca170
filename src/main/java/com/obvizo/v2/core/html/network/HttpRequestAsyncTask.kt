package com.obvizo.v2.core.html.network

import android.os.AsyncTask

import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.content.DataManager

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import java.net.URLEncoder

/**
 * A plugin page's obvizo://request: sends it off the main thread, keeps the answer for the page's cached requests,
 * and gives the listener the JavaScript that answers the page (gbRequestDidSuccess / gbRequestDidFail)
 *
 * @param shouldRun false when the page already got the answer from the cache: nothing is sent then
 */
class HttpRequestAsyncTask(private val shouldRun: Boolean) : AsyncTask<String, Void, String?>() {

    private var listener: ((String) -> Unit)? = null

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    /** url, tag, method, post params (a JSON object of form fields) */
    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: String): String? {
        if (!shouldRun) {
            return null
        }
        val (url, tag, method) = params
        val response = PluginHttpRequestAsyncTask.send(url, method, formBody(params[3]), "application/x-www-form-urlencoded", null)
        if (response.status / 100 != 2 || response.body == null) {
            return String.format("javascript:gbRequestDidFail('%s', %d);", tag, response.status)
        }
        try {
            DataManager.instance().savePluginDataRequest(url, response.body)
        } catch (e: IOException) {
            GBLog.e(TAG, "Request answer not kept: $url", e)
        }
        return String.format("javascript:gbRequestDidSuccess('%s', '%s', '%s');", tag, encode(response.body), url)
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(script: String?) {
        script?.let { listener?.invoke(it) }
    }

    /** The form fields of the post params, URL encoded */
    private fun formBody(postparams: String): String = try {
        val fields = JSONObject(postparams)
        fields.keys().asSequence().joinToString("&") { URLEncoder.encode(it, "UTF-8") + "=" + URLEncoder.encode(fields.getString(it), "UTF-8") }
    } catch (e: JSONException) {
        ""
    }

    /** Encoded twice, as the cached answers are: loadUrl decodes once, the page's decodeURIComponent the other */
    private fun encode(content: String): String {
        var encoded = content.replace("\n", "")
        repeat(2) { encoded = URLEncoder.encode(encoded, "UTF-8").replace("+", "%20") }
        return encoded
    }

    companion object {
        private const val TAG = "HttpRequestAsyncTask"
    }
}

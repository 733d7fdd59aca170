package com.obvizo.v2.core.common.utils

import android.os.Build
import android.view.View
import android.webkit.WebView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.data.models.content.GBItemPhoto
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.data.SettingsConstants
import java.text.DateFormat
import java.util.Date

object Utils {

    private val YOUTUBE_ID_REGEX = Regex("(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})")
    private val IFRAME_REGEX = Regex("<iframe[^>]*>.*?</iframe>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

    // -------------------------------------------------------------------------------------------------------------- //
    // STRINGS AND DEVICE //
    // -------------------------------------------------------------------------------------------------------------- //

    /**
     * A string with some non-blank text
     */
    @JvmStatic
    fun isStringValid(string: String?): Boolean = !string.isNullOrBlank()

    /**
     * A string that is set: not null, not empty and not the text "null"
     */
    @JvmStatic
    fun isStringNonNull(string: String?): Boolean = !string.isNullOrEmpty() && string != "null"

    @JvmStatic
    fun areStringValid(vararg strings: String?): Boolean = strings.all { isStringValid(it) }

    @JvmStatic
    fun hasOreo_API26(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @JvmStatic
    fun hasPie_API28(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /**
     * Whether the document shows in Google's embedded viewer
     */
    fun isDocEmbedded(url: String?): Boolean = url != null && url.contains("docs.google.com/gview")

    // -------------------------------------------------------------------------------------------------------------- //
    // EVENTS //
    // -------------------------------------------------------------------------------------------------------------- //

    /**
     * The times of the event ("10:00 - 12:00"), or its dates when it lasts all day or the bullet already shows the hour
     */
    fun getEventFormattedHour(event: GBEvent, bulletDisplay: SettingsConstants.BulletDisplayType): String {
        val format = if (bulletDisplay == SettingsConstants.BulletDisplayType.HOUR || event.isAllDay) {
            DateFormat.getDateInstance(DateFormat.MEDIUM)
        } else {
            DateFormat.getTimeInstance(DateFormat.SHORT)
        }
        val start: Date = event.startDate ?: return ""
        val end: Date? = event.endDate
        val startText = format.format(start)
        val endText = end?.let { format.format(it) }
        return if (endText == null || endText == startText) startText else "$startText - $endText"
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // DETAIL WEB VIEWS //
    // -------------------------------------------------------------------------------------------------------------- //

    /**
     * Pauses the HTML5 videos of the page
     */
    fun resetWebViewVideosState(webView: WebView?) {
        webView?.loadUrl("javascript:(function(){var v=document.getElementsByTagName('video');for(var i=0;i<v.length;i++){v[i].pause();}})()")
    }

    /**
     * Fits the page's iframes to the width of the content, keeping their width/height ratio
     */
    fun handleDetailIframes(webView: WebView?, sectionId: String) {
        webView?.loadUrl("javascript:(function(){var f=document.getElementsByTagName('iframe');for(var i=0;i<f.length;i++){" +
                "var w=parseInt(f[i].getAttribute('width'))||16;var h=parseInt(f[i].getAttribute('height'))||9;" +
                "f[i].style.width='100%';f[i].style.height=(f[i].offsetWidth*h/w)+'px';}})()")
    }

    /**
     * Lets the user select the page's text, or not (a long press then does nothing)
     */
    fun allowTextSelection(webView: WebView?, allowed: Boolean) {
        webView ?: return
        webView.isLongClickable = allowed
        webView.isHapticFeedbackEnabled = allowed
        webView.setOnLongClickListener(if (allowed) null else View.OnLongClickListener { true })
    }

    fun getYoutubeIdFromUrl(url: String?): String? = url?.let { YOUTUBE_ID_REGEX.find(it)?.groupValues?.get(1) }

    /**
     * The content with its line breaks as HTML ones
     */
    fun formatNewLinesInContent(content: String): String = content.replace("\r\n", "\n").replace("\n", "<br />")

    /**
     * Puts each iframe in its own block
     */
    fun encapsulateIframes(html: String): String = IFRAME_REGEX.replace(html) { "<div class=\"iframe-container\">${it.value}</div>" }

    /**
     * Replaces the YouTube players by their thumbnail, linked to the video: a tap opens it in the YouTube app
     */
    fun handleYoutubeIframe(html: String, sectionId: String): String = IFRAME_REGEX.replace(html) { iframe ->
        val id = getYoutubeIdFromUrl(iframe.value) ?: return@replace iframe.value
        "<a href=\"https://www.youtube.com/watch?v=$id\"><img src=\"https://img.youtube.com/vi/$id/hqdefault.jpg\" style=\"width:100%\" /></a>"
    }

    /**
     * The CSS declarations of a font
     */
    fun fontCss(fontType: String, size: Int, color: Int, align: String): String =
        "font-family:'$fontType';font-size:${size}px;color:${UiUtils.colorForCss(color)};text-align:$align;"

    /**
     * The CSS rule that loads a font from its URL, empty without URL
     */
    fun fontFaceCss(fontType: String, url: String?): String =
        if (isStringValid(url)) "@font-face{font-family:'$fontType';src:url('$url');}" else ""

    fun getLTRBlockquoteFormat(): String = "blockquote{margin:0;padding-left:12px;border-left:3px solid rgba(0,0,0,0.3);}"

    fun getRTLBlockquoteFormat(): String = "blockquote{margin:0;padding-right:12px;border-right:3px solid rgba(0,0,0,0.3);}"

    /**
     * The CSS that rounds the corners of the item's photos as the shape says
     */
    fun generateDetailImagesShapeCss(images: List<GBItemPhoto?>?, shape: GBSettingsShape): String {
        val ids = images.orEmpty().filterNotNull().map { "#${it.id}" }
        if (ids.isEmpty()) return ""
        return "${ids.joinToString(",")}{border-radius:${shape.getRadiusBasedOnType(false)}px;}"
    }
}

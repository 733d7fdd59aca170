/*
 * Widens a view's touch area, applies padding settings, and shows HTML whose links go through the
 * app's links manager. The hit-area change is posted to the parent, so the view's bounds are read
 * later, not at call time.
 */
package com.obvizo.v2.core.common.utils.ui

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.TouchDelegate
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding

/**
 * Makes the view react to touches up to that many pixels around it (through its parent's touch delegate)
 */
fun View.increaseHitAreaBy(pixels: Int) {
    val parentView = parent as? View ?: return
    parentView.post {
        val hitRect = Rect()
        getHitRect(hitRect)
        // A negative inset grows the rectangle: with 10 px, a 40x40 hit rect becomes 60x60.
        hitRect.inset(-pixels, -pixels)
        // The parent holds one touch delegate, so widening a second child of the same parent
        // replaces the first.
        parentView.touchDelegate = TouchDelegate(hitRect, this)
    }
}

fun View.setPadding(padding: GBSettingsPadding) {
    setPadding(padding.paddingLeft, padding.paddingTop, padding.paddingRight, padding.paddingBottom)
}

/**
 * Shows the HTML text, its links opening through the app's links (in the device's browser when asked)
 */
fun TextView.setHTMLWithLinks(html: String?, sectionId: String, openInExternalBrowser: Boolean) {
    val text = SpannableStringBuilder(HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
    // Each URL span gives way to a clickable span over the same range, so taps reach the links
    // manager.
    for (urlSpan in text.getSpans(0, text.length, URLSpan::class.java)) {
        val start = text.getSpanStart(urlSpan)
        val end = text.getSpanEnd(urlSpan)
        text.removeSpan(urlSpan)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                var context = widget.context
                // The context may be a wrapper; unwrap it until an Activity turns up, and drop the
                // tap if none does.
                while (context !is Activity && context is ContextWrapper) context = context.baseContext
                (context as? Activity)?.let {
                    GBLinksManager.instance().processLink(it, urlSpan.url, sectionId, openInExternalBrowser)
                }
            }
        }, start, end, 0)
    }
    this.text = text
    movementMethod = LinkMovementMethod.getInstance()
}

package com.obvizo.v2.core.common.utils.ui

import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener

/**
 * Shares a number of text lines between text views: once the observed view is laid out, each text view (by
 * priority, 0 first) gets the lines its text needs, up to its own maximum and to the lines left
 */
class TextLinesLimiterHandler private constructor(private val rules: List<Rule>, private val maxLines: Int) {

    private class Rule(val textView: TextView, val priority: Int, val maxLines: Int)

    private fun limitLines() {
        var linesLeft = maxLines
        for (rule in rules.sortedBy { it.priority }) {
            val lines = minOf(rule.maxLines, linesLeft, neededLines(rule.textView)).coerceAtLeast(1)
            rule.textView.maxLines = lines
            rule.textView.ellipsize = TextUtils.TruncateAt.END
            linesLeft -= lines
        }
    }

    private fun neededLines(textView: TextView): Int {
        val width = textView.width - textView.compoundPaddingLeft - textView.compoundPaddingRight
        if (width <= 0) return Int.MAX_VALUE
        @Suppress("DEPRECATION")
        return StaticLayout(textView.text, textView.paint, width, Layout.Alignment.ALIGN_NORMAL,
                textView.lineSpacingMultiplier, textView.lineSpacingExtra, textView.includeFontPadding).lineCount
    }

    class TextLinesLimiterBuilder {
        private var observedView: View? = null
        private val rules = ArrayList<Rule>()
        private var maxLines = Int.MAX_VALUE

        /** The view whose layout gives the text views their width */
        fun setObservedView(view: View): TextLinesLimiterBuilder {
            observedView = view
            return this
        }

        fun addRule(textView: TextView, priority: Int, maxLines: Int): TextLinesLimiterBuilder {
            rules.add(Rule(textView, priority, maxLines))
            return this
        }

        /** The lines all the text views share */
        fun setMaxLines(maxLines: Int): TextLinesLimiterBuilder {
            this.maxLines = maxLines
            return this
        }

        fun build(): TextLinesLimiterHandler {
            val handler = TextLinesLimiterHandler(rules.toList(), maxLines)
            observedView?.let { OneShotPreDrawListener.add(it) { handler.limitLines() } }
            return handler
        }
    }
}

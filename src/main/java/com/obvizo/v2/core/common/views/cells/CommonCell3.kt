/*
 * Abstract FrameLayout that inflates a shared cell layout into itself on construction and exposes
 * its content, divider and background children, each looked up by id on first access. The setters
 * pass padding on to the content area and fill and border colors on to the background view.
 */
package com.obvizo.v2.core.common.views.cells

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obvizo.v2.R
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2

abstract class CommonCell3(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val LAYOUT_ID = R.layout.common_cell3

    /**
     * Lazy lookup finds the view only because init has already inflated the layout into this view;
     * subclasses can read these from their own init.
     */
    val mCellContent: GBConstraintLayout by lazy {
        findViewById<GBConstraintLayout>(R.id.cell_content)
    }

    val mCellDivider: View by lazy {
        findViewById<View>(R.id.cell_divider)
    }

    val mCellBackground: GBBackgroundViewV2 by lazy {
        findViewById<GBBackgroundViewV2>(R.id.cell_background)
    }

    init {
        // Attrs are null only when the cell is built in code, so it then defaults to full width
        // and content height.
        if (attrs == null) {
            layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }

        // Turned off so children such as the background can draw past the cell's bounds and
        // padding.
        clipChildren = false
        clipToPadding = false

        val inflater = LayoutInflater.from(context)
        inflater.inflate(LAYOUT_ID, this, true)

    }

    fun setCustomPadding(padding: Int) {
        mCellContent.setPadding(padding, padding, padding, padding)
    }

    fun setCellBackgroundColor(color: Int) {
        mCellBackground.bgColor = color
    }

    fun setCellBorderColor(color: Int) {
        mCellBackground.borderColor = color
    }

}

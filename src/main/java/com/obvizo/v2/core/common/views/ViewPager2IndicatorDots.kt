/*
 * Draws a row of page dots for a ViewPager2. setViewPager moves the page-change callback from any
 * earlier pager to the new one and starts from its current page; onPageSelected then stores each
 * new page and redraws. onDraw reads the adapter's item count at every draw, so the dots follow
 * changes in page count. Nothing is drawn until a pager with an adapter is set.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils

/**
 * One dot per page of a ViewPager2, centered in a row; the current page's dot is filled with the color, the others
 * with a faded color, and the dots follow the pages as they are swiped
 */
class ViewPager2IndicatorDots @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val dotSize = GBUiUtils.convertDpToPixel(8, context).toFloat()
    private val dotSpacing = GBUiUtils.convertDpToPixel(8, context).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var viewPager: ViewPager2? = null
    private var dotsColor = 0
    private var currentPage = 0

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentPage = position
            invalidate()
        }
    }

    fun setViewPager(pager: ViewPager2, color: Int) {
        viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager = pager
        dotsColor = color
        currentPage = pager.currentItem
        pager.registerOnPageChangeCallback(pageChangeCallback)
        invalidate()
    }

    fun setDotsColor(color: Int) {
        dotsColor = color
        invalidate()
    }

    /**
     * Width comes only from the minimum width and the parent's spec; the wanted height is one dot
     * plus the vertical padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(dotSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = viewPager?.adapter?.itemCount ?: return
        // Example, if 8 dp is 8 px: 3 dots make a 24 + 16 = 40 px row, and in a 100 px wide view
        // the first centre is (100 - 40) / 2 + 4 = 34, then 50 and 66.
        val rowWidth = count * dotSize + (count - 1) * dotSpacing
        var x = (width - rowWidth) / 2 + dotSize / 2
        val y = height / 2f
        for (i in 0 until count) {
            // Every page except the current one gets the dot color with an opacity of 0.3 applied
            // through GBUiUtils.
            paint.color = if (i == currentPage) dotsColor else GBUiUtils.addOpacityOnColor(GBUIColor(dotsColor), 0.3f).toInt()
            canvas.drawCircle(x, y, dotSize / 2, paint)
            x += dotSize + dotSpacing
        }
    }
}

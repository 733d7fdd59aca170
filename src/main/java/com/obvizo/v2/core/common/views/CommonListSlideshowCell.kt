/*
 * Builds a horizontal pager from a recycler view whose snap helper settles on one page per swipe,
 * with a strip of dots drawn over the pager's bottom 24dp. Scroll events pass the first fully
 * visible position to the dots, which redraw only when that position changes. initUI sets the tap
 * handling and the dot color, so taps and the color take effect only after it is called.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.data.Settings

/**
 * A slideshow of a list cell: its pages (one indicator each) swipe sideways one at a time, with one dot per page
 * below them; a tap on a page is a tap on the cell
 */
class CommonListSlideshowCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val recyclerView = GBRecyclerView(context)
    val recyclerIndicatorDots = RecyclerIndicatorDots(context)
    private val adapter = SlideshowAdapter(context)

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added second, so the dots draw over the pages, pinned to the bottom.
        addView(recyclerIndicatorDots, LayoutParams(LayoutParams.MATCH_PARENT, GBUiUtils.convertDpToPixel(24, context), Gravity.BOTTOM))
        recyclerView.setGBAdapter(adapter)
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This gives -1 while no page is fully visible in the middle of a swipe; setIndex
                // ignores that, so the dot stays on the last settled page.
                recyclerIndicatorDots.setIndex((recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
            }
        })
    }

    fun initUI(clickListener: () -> Unit, uiParameters: CommonSlideshowCellUIParameters) {
        adapter.setOnItemClickListener { _, _, _ -> clickListener() }
        recyclerIndicatorDots.dotsColor = uiParameters.mPagerOnColor
    }

    /**
     * Shows these pages in place of the current ones
     */
    fun addIndicators(indicators: List<GBRecyclerViewIndicator<*, *, *>>) {
        adapter.addListData(indicators, false)
        // onDraw reads the page count from the adapter, so this redraw picks up the new number of
        // dots.
        recyclerIndicatorDots.invalidate()
    }

    private class SlideshowAdapter(context: Context) : GBBaseRecyclerAdapter<GBRecyclerViewIndicator<*, *, *>>(
        context, GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.HORIZONTAL).build(), "") {

        override fun addListData(listData: List<GBRecyclerViewIndicator<*, *, *>>, append: Boolean) = addGBListIndicators(listData, append)

        override fun getLayoutManagerType() = GBRecyclerLayoutManagerType.LINEAR_LAYOUT

        override fun getGBColumnsCount() = 1
    }

    /**
     * One dot per page, the shown page's dot filled, the others faded; none for a single page
     */
    inner class RecyclerIndicatorDots(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val dotSize = GBUiUtils.convertDpToPixel(6, context).toFloat()
        private var index = 0
        var dotsColor = Color.WHITE

        fun setIndex(position: Int) {
            if (position >= 0 && position != index) {
                index = position
                invalidate()
            }
        }

        /**
         * Back to the first page
         */
        fun resetIndex() {
            index = 0
            recyclerView.scrollToPosition(0)
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val count = adapter.itemCount
            if (count < 2) return
            // Each dot is dotSize wide with a gap of one dotSize, so count dots span
            // (2·count−1)·dotSize, and x starts at the first dot's centre. For example, a 300px
            // view with 6px dots and 3 pages gives a span of 30, so x = (300−30)/2+3 = 138, then
            // 150 and 162.
            var x = (width - (2 * count - 1) * dotSize) / 2 + dotSize / 2
            for (i in 0 until count) {
                // Unselected dots keep the color's RGB at alpha 110 out of 255, whatever the
                // color's own alpha is.
                paint.color = if (i == index) dotsColor else Color.argb(110, Color.red(dotsColor), Color.green(dotsColor), Color.blue(dotsColor))
                canvas.drawCircle(x, height / 2f, dotSize / 2, paint)
                x += 2 * dotSize
            }
        }
    }

    /**
     * The slideshow's look in a section: the color of the shown page's dot
     */
    class CommonSlideshowCellUIParameters {
        var mPagerOnColor = Color.WHITE

        fun generateParameters(sectionId: String?): CommonSlideshowCellUIParameters {
            // Reads onColor from the section's pager settings, passing white as the default to the
            // lookup.
            mPagerOnColor = Settings.getColor(Settings.getObject(Settings.getGbsettingsSections(sectionId), "pager"), "onColor", Color.WHITE)
            return this
        }
    }
}

package com.obvizo.v2.core.common.views.dragview

import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel

/**
 * Where a page's content is scrolled to, for the detail screen's DragLayout: the page is dragged away only from the
 * top of its content
 */
object DragLayoutUtils {

    /**
     * The scroll state of the page's content: that of the first view in it that scrolls vertically (the view itself
     * first); null when none does
     */
    fun getScrollState(view: View): DetailsViewModel.ScrollState? {
        if (view.canScrollVertically(-1) || view.canScrollVertically(1)) return getViewScrollState(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                getScrollState(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    /**
     * The scroll state of the view's own content; null before the view is laid out
     */
    fun getViewScrollState(view: View): DetailsViewModel.ScrollState? =
        if (view.height == 0) null else DetailsViewModel.ScrollState(!view.canScrollVertically(-1))
}

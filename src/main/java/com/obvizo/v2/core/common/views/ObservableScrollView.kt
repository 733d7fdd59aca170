/*
 * Passes each scroll of this ScrollView to every added callback, in the order they were added, and
 * can turn off the automatic scroll toward a focused child; once set, that flag is never cleared.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * ScrollView telling its callbacks of each scroll
 */
class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    private val mOnScrollChangedCallbackList: MutableList<ObservableWebView.OnScrollChangedCallback> = ArrayList()

    private var disallowChildFocus = false

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        for (callback in mOnScrollChangedCallbackList) {
            // Callbacks get the previous Y and the new Y clamped at 0, so an overscroll above the
            // top reports 0 rather than a negative offset.
            callback.onScroll(oldScrollY, maxOf(scrollY, 0))
        }
    }

    fun addOnScrollChangedCallback(onScrollChangedCallback: ObservableWebView.OnScrollChangedCallback) {
        mOnScrollChangedCallbackList.add(onScrollChangedCallback)
    }

    /**
     * Keeps the scroll where it is when a child (the web view) takes the focus
     */
    fun setDisallowChildFocus() {
        disallowChildFocus = true
    }

    /**
     * A delta of 0 keeps ScrollView from moving to bring a focused child's rectangle on screen.
     */
    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect?): Int =
        if (disallowChildFocus) 0 else super.computeScrollDeltaToGetChildRectOnScreen(rect)
}

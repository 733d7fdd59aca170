/*
 * NestedScrollView that passes each vertical scroll change to every registered callback, in the
 * order they were added.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView

class ObservableNestedScrollView : NestedScrollView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Entries are only added here; nothing in this class removes them.
     */
    protected var mOnScrollChangedCallbackList: MutableList<ObservableWebView.OnScrollChangedCallback> = ArrayList()

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        if (!mOnScrollChangedCallbackList.isEmpty()) {
            var scrollY = scrollY
            // A new offset of -12 becomes 0 before dispatch, while oldScrollY is passed as
            // received, unclamped.
            if (scrollY < 0) scrollY = 0
            for (callback in mOnScrollChangedCallbackList) {
                // Callbacks receive the old and new vertical offsets; horizontal ones are dropped.
                callback.onScroll(oldScrollY, scrollY)
            }
        }
    }

    fun addOnScrollChangedCallback(onScrollChangedCallback: ObservableWebView.OnScrollChangedCallback) {
        mOnScrollChangedCallbackList.add(onScrollChangedCallback)
    }
}

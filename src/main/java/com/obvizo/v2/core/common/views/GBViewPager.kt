/*
 * ViewPager whose paging by touch can be switched off; while disabled, both touch hooks return
 * false, so no swipe is intercepted or handled.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class GBViewPager : ViewPager {

    private var isSwipeEnabled: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves touches to the child pages instead of starting a page drag.
        return if (!isSwipeEnabled) false else super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (!isSwipeEnabled) false else super.onTouchEvent(event)
    }

    fun setSwipeEnabled(isSwipeEnabled: Boolean) {
        this.isSwipeEnabled = isSwipeEnabled
    }
}

package com.obvizo.v2.core.common.views.dragview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The content of a detail screen, that the user drags down to close the screen. A drag starts only when the listener
 * says the page is at the top of its content; released past a third of the height, it closes the screen, else the
 * content slides back. Under the content, from [backgroundTopMargin] down, the layout dims the screen behind it less
 * and less as the content goes down.
 */
class DragLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface DragListener {
        /** Whether the content may be dragged now (the page is at its top) */
        fun canDrag(): Boolean

        /** The content moved down by translationY (0: back in place) */
        fun onDrag(translationY: Float)

        /** The content was dragged far enough: the screen closes */
        fun onDragDismissed()
    }

    /** Where the dimmed background starts (below an opaque navigation bar) */
    var backgroundTopMargin = 0

    var dragListener: DragListener? = null

    private var mIsDragEnabled = true
    private var mDownX = 0f
    private var mDownY = 0f
    private var mDragging = false
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val mBackgroundPaint = Paint().apply { color = Color.BLACK }

    init {
        setWillNotDraw(false)
    }

    fun setIsDragEnabled(enabled: Boolean) {
        mIsDragEnabled = enabled
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!mIsDragEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = event.x
                mDownY = event.y
                mDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - mDownY
                mDragging = dy > mTouchSlop && dy > abs(event.x - mDownX) && dragListener?.canDrag() == true
            }
        }
        return mDragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!mDragging) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> moveContent(maxOf(event.y - mDownY, 0f))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mDragging = false
                if (event.y - mDownY > height / 3f) {
                    dragListener?.onDragDismissed()
                } else {
                    moveContent(0f)
                }
            }
        }
        return true
    }

    private fun moveContent(translationY: Float) {
        for (i in 0 until childCount) {
            getChildAt(i).translationY = translationY
        }
        invalidate()
        dragListener?.onDrag(translationY)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val translation = if (childCount > 0) getChildAt(0).translationY else 0f
        mBackgroundPaint.alpha = (128 * (1 - translation / height.coerceAtLeast(1))).toInt().coerceIn(0, 128)
        canvas.drawRect(0f, backgroundTopMargin.toFloat(), width.toFloat(), height.toFloat(), mBackgroundPaint)
    }
}

package com.obvizo.gbuikit.animations

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.BounceInterpolator

/**
 * Animation of a view, built with GBUIViewAnimator.init(view)...build() and started with play()
 */
class GBUIViewAnimator private constructor(private val animator: Animator) {

    fun play() {
        animator.start()
    }

    class Builder(private val view: View) {
        private var fromX = 0f
        private var toX = 0f
        private var duration = 300L

        /**
         * Moves the view horizontally to fromX (px), then it bounces back to toX (px)
         */
        fun bounce(fromX: Float, toX: Float): Builder {
            this.fromX = fromX
            this.toX = toX
            return this
        }

        fun duration(milliseconds: Long): Builder {
            duration = milliseconds
            return this
        }

        fun build(): GBUIViewAnimator {
            val animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, fromX, toX)
            animator.interpolator = BounceInterpolator()
            animator.duration = duration
            return GBUIViewAnimator(animator)
        }
    }

    companion object {
        @JvmStatic
        fun init(view: View): Builder = Builder(view)
    }
}

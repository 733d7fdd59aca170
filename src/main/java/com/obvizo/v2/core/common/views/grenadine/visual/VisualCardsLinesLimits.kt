/*
 * Picks, once on first access of this object, how many text lines visual cards give to their top
 * info, title and first bottom info, based on the real screen height. The init block tests the
 * sealed modes in order, small then medium, falling back to big, and stores the choice in the
 * inherited mCurrentMode; the three accessors then delegate to that mode.
 */
package com.obvizo.v2.core.common.views.grenadine.visual

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.AbsLinesLimits

object VisualCardsLinesLimits: AbsLinesLimits<VisualCardsLinesLimits.VisualCardsLimitMode>() {

    init {
        // Pick the mode matching the real screen height
        val screenHeight = UiUtils.getRealScreenDimensions(GBApplication.getAppContext()).y
        // For example, a height of 850 fails ModeSmall (0..799), matches ModeMedium (800..900) and
        // gives 3 title lines.
        mCurrentMode = when {
            VisualCardsLimitMode.ModeSmall.matches(screenHeight) -> VisualCardsLimitMode.ModeSmall
            VisualCardsLimitMode.ModeMedium.matches(screenHeight) -> VisualCardsLimitMode.ModeMedium
            else -> VisualCardsLimitMode.ModeBig
        }
    }

    fun infoTopLines() = mCurrentMode.infoTopLines()
    fun titleLines() = mCurrentMode.titleLines()
    fun infoBottom1Lines() = mCurrentMode.infoBottom1Lines()

    sealed class VisualCardsLimitMode(
        modeIndex: Int,
        private val minHeight: Int,
        private val maxHeight: Int
    ): LimitMode(modeIndex) {

        object ModeSmall: VisualCardsLimitMode(0, 0, 799) {
            override fun infoTopLines(): Int = 1
            override fun titleLines(): Int = 2
            override fun infoBottom1Lines(): Int = 1
        }

        object ModeMedium: VisualCardsLimitMode(1, 800, 900) {
            override fun infoTopLines(): Int = 1
            override fun titleLines(): Int = 3
            override fun infoBottom1Lines(): Int = 1
        }

        object ModeBig: VisualCardsLimitMode(2, 901, Int.MAX_VALUE) {
            override fun infoTopLines(): Int = 2
            override fun titleLines(): Int = 3
            override fun infoBottom1Lines(): Int = 2
        }

        // Both bounds are inclusive, so 0..799, 800..900 and 901 upward meet without overlapping.
        fun matches(height: Int): Boolean {
            return height in minHeight..maxHeight
        }

        abstract fun infoTopLines(): Int

        abstract fun titleLines(): Int

        abstract fun infoBottom1Lines(): Int
    }
}

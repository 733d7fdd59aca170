/*
 * Chooses line limits for the immersive card banner once, from the device's real screen height,
 * when the object is first used. The init block tries the Small, Medium and Big height ranges in
 * order, stores the chosen mode in mCurrentMode, and each accessor passes the call on to that
 * mode.
 */
package com.obvizo.v2.core.common.views.grenadine.immersive

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.AbsLinesLimits

object ImmersiveCardBannerLinesLimits : AbsLinesLimits<ImmersiveCardBannerLinesLimits.ImmersiveCardLimitMode>() {

    init
    {
        // For example, a height of 850 fails Small (over 799) and matches Medium (800 to 900),
        // which gives 1 top line, 10 title lines and 2 bottom lines.
        val screenHeight: Int = UiUtils.getRealScreenDimensions(GBApplication.getAppContext()).y
        var mode: ImmersiveCardLimitMode = ImmersiveCardLimitMode.ModeSmall
        if (!mode.matches(screenHeight)) {
            mode = ImmersiveCardLimitMode.ModeMedium
            if (!mode.matches(screenHeight)) {
                // Big is assigned without a matches check, so any height outside the first two
                // ranges, including a negative one, ends up here.
                mode = ImmersiveCardLimitMode.ModeBig
            }
        }
        mCurrentMode = mode
    }

    fun infoTopLines(): Int = mCurrentMode.infoTopLines()

    fun titleLines(): Int = mCurrentMode.titleLines()

    fun infoBottom1Lines(): Int = mCurrentMode.infoBottom1Lines()

    sealed class ImmersiveCardLimitMode(
            private val minHeight: Int,
            private val maxHeight: Int,
            modeIndex: Int
    ): LimitMode(
            modeIndex
    ) {

        // Both bounds are inclusive, and the three ranges meet with no gap: 0–799, 800–900 and 901
        // up to Int.MAX_VALUE.
        fun matches(screenHeight: Int): Boolean = minHeight <= screenHeight && screenHeight <= maxHeight

        abstract fun infoTopLines(): Int

        abstract fun titleLines(): Int

        abstract fun infoBottom1Lines(): Int

        object ModeSmall : ImmersiveCardLimitMode(
                minHeight = 0,
                maxHeight = 799,
                modeIndex = 0
        ) {
            override fun infoTopLines() = 1
            override fun titleLines() = 8
            override fun infoBottom1Lines() = 2
        }

        object ModeMedium : ImmersiveCardLimitMode(
                minHeight = 800,
                maxHeight = 900,
                modeIndex = 1
        ) {
            override fun infoTopLines() = 1
            override fun titleLines() = 10
            override fun infoBottom1Lines() = 2
        }

        object ModeBig : ImmersiveCardLimitMode(
                minHeight = 901,
                maxHeight = Int.MAX_VALUE,
                modeIndex = 2
        ) {
            override fun infoTopLines() = 2
            override fun titleLines() = 10
            override fun infoBottom1Lines() = 3
        }
    }
}

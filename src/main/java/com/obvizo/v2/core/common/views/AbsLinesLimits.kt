package com.obvizo.v2.core.common.views

/**
 * How many lines the texts of a kind of cell may take, by the mode the screen's height falls in (set by the subclass)
 */
abstract class AbsLinesLimits<T : AbsLinesLimits.LimitMode> {

    lateinit var mCurrentMode: T

    abstract class LimitMode(modeIndex: Int)
}

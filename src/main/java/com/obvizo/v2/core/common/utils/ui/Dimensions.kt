package com.obvizo.v2.core.common.utils.ui

import com.obvizo.v2.GBApplication
import kotlin.math.roundToInt

// dp <-> px with the screen density. The receiver forms and the plain forms share a JVM signature, hence the JvmNames.

/** This dp value in pixels */
@JvmName("dpToPx")
fun Int.getPx(): Int = (this * GBApplication.getAppResources().displayMetrics.density).roundToInt()

/** This dp value in pixels */
val Int.px: Int
    @JvmName("dpValueToPx") get() = getPx()

/** This pixel value in dp */
@JvmName("pxToDp")
fun Int.getDp(): Int = (this / GBApplication.getAppResources().displayMetrics.density).roundToInt()

/** The dp value in pixels */
fun getPx(dp: Int): Int = dp.getPx()

/** The pixel value in dp */
fun getDp(px: Int): Int = px.getDp()

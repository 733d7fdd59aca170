package com.obvizo.v2.core.common.views.background.data

/**
 * Which sides of a background draw the border
 */
class GBBorderInfo(left: Boolean = true, top: Boolean = true, right: Boolean = true, bottom: Boolean = true) {

    val drawLeft = left
    val drawTop = top
    val drawRight = right
    val drawBottom = bottom
}

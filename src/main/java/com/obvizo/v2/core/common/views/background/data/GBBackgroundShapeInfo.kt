package com.obvizo.v2.core.common.views.background.data

/**
 * Which corners of a background take the shape's radius
 */
class GBBackgroundShapeInfo(topLeft: Boolean = true, topRight: Boolean = true, bottomLeft: Boolean = true, bottomRight: Boolean = true) {

    /**
     * Every corner defaults to true, so a bare constructor call rounds all four, and the flags
     * never change afterwards.
     */
    val shapeOnTopLeft = topLeft
    val shapeOnTopRight = topRight
    val shapeOnBottomLeft = bottomLeft
    val shapeOnBottomRight = bottomRight

    /**
     * Chooses the top corners; the bottom ones keep the shape
     */
    constructor(hasTopLeft: Boolean, hasTopRight: Boolean) : this(hasTopLeft, hasTopRight, true, true)

    companion object {
        /**
         * No corner takes the shape
         */
        @JvmField
        val asNoShape = GBBackgroundShapeInfo(false, false, false, false)
    }
}

package com.obvizo.gbuikit.styles

/**
 * Shape of a view's corners. customRadius (dp) is used by CUSTOM; contentDescription may force the rounded side
 * ("roundLeft"/"roundRight") so that it is not mirrored in right-to-left layouts.
 */
class GBUIShape @JvmOverloads constructor(
    val shapeType: ShapeType,
    val customRadius: Int = 0,
    val contentDescription: String? = null
) {

    enum class ShapeType {
        SHARP, ROUNDED, ROUND, CUSTOM
    }
}

package com.obvizo.gbuikit.styles

/**
 * Kinds of shadow: where it is drawn and its level (preset or custom blur/offset)
 */
object GBUIShadow {

    enum class ShadowPosition {
        EXTERNAL, INTERNAL
    }

    enum class ShadowLevels {
        LOW, MEDIUM, HIGH, CUSTOM
    }
}

package com.obvizo.gbuikit.styles.v2

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIGradient

/**
 * A background: a color with an opacity (0..1), or a gradient when it is enabled
 */
class GBUIBackgroundV2 @JvmOverloads constructor(
    var color: GBUIColor,
    var opacity: Float,
    var gradient: GBUIGradient? = GBUIGradient()
)

package com.obvizo.v2.core.common.views.shadow.v2.data

import com.obvizo.v2.core.data.models.GBPadding

/**
 * Place of a list child in the run of children sharing one shadow: the run is the widget's cells, tagged by its id.
 * An overall cell (the widget's header) heads the run, so it is its first child.
 * The paddings are taken off the children's bounds to get the shadowed area.
 */
class ShadowListInfo(
    widgetId: String,
    isFirst: Boolean = false,
    val isLast: Boolean = false,
    isOverall: Boolean = false,
    val paddings: GBPadding = GBPadding()
) {
    val tag: String = widgetId
    val isFirst: Boolean = isFirst || isOverall
}

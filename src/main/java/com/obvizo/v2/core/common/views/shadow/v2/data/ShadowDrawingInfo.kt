package com.obvizo.v2.core.common.views.shadow.v2.data

import android.graphics.Rect

import com.obvizo.v2.core.data.models.GBPadding

/**
 * What is known of a run of children sharing a shadow while the list is drawn
 */
class ShadowDrawingInfo {
    var virtualShadow: GBVirtualShadow? = null
    var paddings = GBPadding()
    var firstChildBounds: Rect? = null
    var lastChildBounds: Rect? = null
}

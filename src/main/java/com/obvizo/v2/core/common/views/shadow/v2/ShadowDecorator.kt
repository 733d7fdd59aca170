package com.obvizo.v2.core.common.views.shadow.v2

import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.common.views.shadow.v2.data.ShadowListInfo

/**
 * A list child that takes part in a shadow drawn around a run of children (see ShadowItemDecoration)
 */
interface ShadowDecorator {
    /**
     * The shadow drawn around the run
     */
    var globalVirtualShadow: GBVirtualShadow?

    /**
     * The run this child belongs to, and its place in it; null when the child casts no shared shadow
     */
    var globalShadowListInfo: ShadowListInfo?
}

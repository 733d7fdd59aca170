package com.obvizo.v2.core.widgets.common.header

import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters

/**
 * The look of a widget's header cell
 */
open class WidgetHeaderUIParameters : WidgetCommonBaseUIParameters()

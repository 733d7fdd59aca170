package com.obvizo.v2.core.common.views.toolbars

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * An item of a toolbar; its type tells which action it stands for
 */
open class CommonToolbarItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var type: ItemType

    enum class ItemType {
        COMMENT, FAVORITE, SHARE
    }
}

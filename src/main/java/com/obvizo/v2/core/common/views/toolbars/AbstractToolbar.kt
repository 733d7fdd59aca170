package com.obvizo.v2.core.common.views.toolbars

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A toolbar of item actions (comment, favorite, share) shown with an item
 */
abstract class AbstractToolbar(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Shows or hides the comment button, with the number of comments
     */
    abstract fun showCommentButton(show: Boolean, commentsCount: Int)

    /**
     * Shows whether the item is in the favorites
     */
    abstract fun setFavoriteSelected(selected: Boolean)

    /**
     * Told of the clicks on the toolbar's items
     */
    interface CommonToolbarListener {
        // The item is nullable in this signature, so implementations must accept a click with no
        // item.
        fun notifyToolbarButtonClicked(item: CommonToolbarItem?)
    }
}

/*
 * Inflates the sound cell toolbar's layout and keeps its two item views, which initUI styles from
 * the cell's UI parameters: the items container's direction, the icon colors and the comment
 * item's accessibility label. The bookmark item is set up only when the bookmark module is present
 * and is hidden otherwise. Callers attach tap listeners through the two setters. The
 * AbstractToolbar overrides show or hide the comment item with its count, and mark the bookmark
 * selected while switching its spoken label.
 */
package com.obvizo.v2.core.sounds.list.views.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.obvizo.v2.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbarItem
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.sounds.list.views.SoundListGrenadineCell.SoundGrenadineCellUIParameters
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * The toolbar of a sound cell: the comment button (with the number of comments, when the sound has comments) and the
 * bookmark button (when the app has bookmarks)
 */
class SoundListGrenadineToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractToolbar(context, attrs, defStyleAttr) {

    private val mItemsContainer: GBLinearLayout
    private val mCommentItemView: CommonGrenadineListToolbarItem
    private val mBookmarkItemView: CommonGrenadineListToolbarItem

    init {
        // Inflated with attachToRoot true so the layout's views become children of this toolbar,
        // which lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.sound_list_grenadine_toolbar, this, true)
        mItemsContainer = findViewById(R.id.sound_toolbar_items_list)
        mCommentItemView = findViewById(R.id.sound_toolbar_comment_item)
        mBookmarkItemView = findViewById(R.id.sound_toolbar_bookmark_item)
    }

    fun initUI(uiParams: SoundGrenadineCellUIParameters) {
        mItemsContainer.setIsRtl(uiParams.mIsRtl)
        val color = uiParams.mActionIconColor.toInt()
        val selectedColor = uiParams.mActionIconSelectedColor.toInt()
        mCommentItemView.initUI("comment", "comment", CommonToolbarItem.ItemType.COMMENT, color, selectedColor)
        mCommentItemView.contentDescription = Languages.getAccessibilityToolbarCommentButton()
        if (Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK)) {
            mBookmarkItemView.initUI("bookmark_add", "bookmark_remove", CommonToolbarItem.ItemType.FAVORITE, color, selectedColor)
        } else {
            // Without the module the item stays hidden, yet setFavoriteSelected may still run on
            // it, changing only its state and label.
            mBookmarkItemView.visibility = View.GONE
        }
    }

    fun setCommentListener(listener: (item: CommonToolbarItem) -> Unit) {
        mCommentItemView.setToolbarListener(listener)
    }

    fun setBookmarkListener(listener: (item: CommonToolbarItem) -> Unit) {
        mBookmarkItemView.setToolbarListener(listener)
    }

    /**
     * The count is set even when the button is hidden, so showing it later displays that number:
     * show false with count 3 leaves 3 on the hidden badge.
     */
    override fun showCommentButton(show: Boolean, commentsCount: Int) {
        mCommentItemView.visibility = if (show) View.VISIBLE else View.GONE
        mCommentItemView.badgeNumber = commentsCount
    }

    override fun setFavoriteSelected(selected: Boolean) {
        mBookmarkItemView.isSelected = selected
        // The label names what the next tap does: remove when selected, add otherwise.
        mBookmarkItemView.contentDescription = if (selected) Languages.getAccessibilityToolbarRemoveFavesButton() else Languages.getAccessibilityToolbarAddFavesButton()
    }
}

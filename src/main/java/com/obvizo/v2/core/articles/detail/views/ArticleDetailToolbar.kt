/*
 * Builds the article detail toolbar as a horizontal row of CommonToolbarItem buttons. initUI walks
 * the enabled button indexes in the section's settings and calls addItem for each known type.
 * addItem builds each button with a two-state icon, an optional word after it, and a click that
 * hands the item to the CommonToolbarListener. The comment and favorite items are kept in fields,
 * so showCommentButton and setFavoriteSelected can change them later. Both do nothing when their
 * button was never added, so initUI has to run first.
 */
package com.obvizo.v2.core.articles.detail.views

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * The toolbar of the article detail, in the navigation bar: the buttons the section's detail settings enable
 * (detail.toolbar.buttons), in their order: comments (with their number), share, bookmark (when the app has bookmarks)
 */
class ArticleDetailToolbar(context: Context) : AbstractToolbar(context, null, 0) {

    /**
     * Holds the buttons, in the order of the enabled indexes.
     */
    private val mItemsList = LinearLayout(context)
    /**
     * These stay null until initUI adds the matching button.
     */
    private var mCommentItem: CommonToolbarItem? = null
    private var mCommentsNumber: TextView? = null
    private var mFavoriteItem: CommonToolbarItem? = null

    init {
        mItemsList.gravity = Gravity.CENTER_VERTICAL
        // The row is as wide as its buttons and as tall as the toolbar.
        addView(mItemsList, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun initUI(sectionId: String, listener: CommonToolbarListener) {
        val color = Settings.getGbsettingsSectionToolbarIconsNormalcolor(sectionId)
        val selectedColor = Settings.getGbsettingsSectionToolbarIconsSelectedcolor(sectionId)
        // Buttons appear in the order the indexes come back; the else branch skips any other
        // button type.
        Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(sectionId).forEach { index ->
            when (Settings.getGbsettingsSectionDetailToolbarButtonType(sectionId, index)) {
                SettingsConstants.ToolbarButtonType.COMMENT -> {
                    // The comments count is a TextView inside the comment item, placed at its top
                    // end corner over the icon.
                    mCommentItem = addItem(CommonToolbarItem.ItemType.COMMENT, "comment", "comment", color, selectedColor, listener).apply {
                        contentDescription = Languages.getAccessibilityToolbarCommentButton()
                        mCommentsNumber = TextView(context).apply { setTextColor(color) }
                        addView(mCommentsNumber, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
                    }
                }
                SettingsConstants.ToolbarButtonType.SHARE ->
                    addItem(CommonToolbarItem.ItemType.SHARE, "share", "share", color, selectedColor, listener, Languages.getCondensedToolbarShare())
                        .contentDescription = Languages.getAccessibilityToolbarShareButton()
                // Without the bookmark module no favorite button is added, and mFavoriteItem stays
                // null.
                SettingsConstants.ToolbarButtonType.FAVORITE -> if (Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK)) {
                    mFavoriteItem = addItem(CommonToolbarItem.ItemType.FAVORITE, "bookmark_add", "bookmark_remove", color, selectedColor, listener,
                        Languages.getCondensedToolbarSaveBookmark())
                    // Sets the initial unselected state, which also gives the button its "add"
                    // accessibility description.
                    setFavoriteSelected(false)
                }
                else -> {}
            }
        }
    }

    private fun addItem(type: CommonToolbarItem.ItemType, iconKey: String, selectedIconKey: String, color: Int, selectedColor: Int,
                        listener: CommonToolbarListener, word: String? = null): CommonToolbarItem {
        val item = CommonToolbarItem(context)
        item.type = type
        val icon = StateListDrawable()
        // The selected state goes in first because StateListDrawable uses the first state that
        // matches, and the empty state matches everything; in the other order the normal icon
        // would always show.
        icon.addState(intArrayOf(android.R.attr.state_selected), BitmapDrawable(resources, UiUtils.generateSettingsColoredIconBitmap(selectedIconKey, selectedColor)))
        icon.addState(intArrayOf(), BitmapDrawable(resources, UiUtils.generateSettingsColoredIconBitmap(iconKey, color)))
        val iconView = ImageView(context)
        iconView.setImageDrawable(icon)
        // The icon copies the item's selected state, which is how setFavoriteSelected switches the
        // icon.
        iconView.isDuplicateParentStateEnabled = true
        val padding = resources.getDimensionPixelSize(R.dimen.navbar_common_button_icon_padding)
        iconView.setPadding(padding, padding, padding, padding)
        val size = resources.getDimensionPixelSize(R.dimen.navbar_action_button_size)
        item.addView(iconView, FrameLayout.LayoutParams(size, size))
        // the button's word, after its icon
        if (word != null) {
            val wordView = TextView(context).apply { text = word; setTextColor(color) }
            // marginStart of one icon size places the word right after the icon, which is size
            // pixels wide.
            item.addView(wordView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL).apply { marginStart = size })
        }
        // The listener gets the item itself and can tell which button was pressed from its type.
        item.setOnClickListener { listener.notifyToolbarButtonClicked(item) }
        mItemsList.addView(item)
        return item
    }

    override fun showCommentButton(show: Boolean, commentsCount: Int) {
        mCommentItem?.visibility = if (show) View.VISIBLE else View.GONE
        // A count of 0 or less shows no number; a count of 12 shows "12".
        mCommentsNumber?.text = if (commentsCount > 0) commentsCount.toString() else ""
    }

    override fun setFavoriteSelected(selected: Boolean) {
        mFavoriteItem?.isSelected = selected
        // The description names the action a tap performs: remove when the article is selected as
        // a favorite, add otherwise.
        mFavoriteItem?.contentDescription = if (selected) Languages.getAccessibilityToolbarRemoveFavesButton() else Languages.getAccessibilityToolbarAddFavesButton()
    }
}

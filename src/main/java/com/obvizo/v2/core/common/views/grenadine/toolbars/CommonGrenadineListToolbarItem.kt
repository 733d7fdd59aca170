/*
 * Builds a toolbar item from an inflated layout holding an icon and a badge text view. initUI
 * gives the icon two tinted bitmaps that swap with the view's selected state, and sets the item's
 * type. badgeNumber then shows a count beside the icon, while a favorite item shows a word in that
 * spot instead. Clicks go to a listener that receives the item itself.
 */
package com.obvizo.v2.core.common.views.grenadine.toolbars

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.languages.Languages

/**
 * An icon of CommonGrenadineListToolbar (its selected icon when selected), with a number beside it when it has one;
 * the bookmark has its word there instead
 */
class CommonGrenadineListToolbarItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommonToolbarItem(context, attrs, defStyleAttr) {

    private val mIconView: ImageView
    private val mBadgeView: TextView

    var badgeNumber: Int = 0
        set(value) {
            field = value
            mBadgeView.text = value.toString()
            // A count of 0 or less hides the badge; 3 shows "3".
            mBadgeView.visibility = if (value > 0) View.VISIBLE else View.GONE
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.common_grenadine_list_toolbar_item, this, true)
        mIconView = findViewById(R.id.toolbar_item_icon)
        mBadgeView = findViewById(R.id.toolbar_item_badge)
    }

    fun initUI(normalIconKey: String, selectedIconKey: String, itemType: ItemType, color: Int, selectedColor: Int) {
        type = itemType
        val stateList = StateListDrawable()
        // The selected state must be added first: the empty state set added next matches every
        // state, and the first match wins.
        stateList.addState(intArrayOf(android.R.attr.state_selected), BitmapDrawable(resources, UiUtils.generateSettingsColoredIconBitmap(selectedIconKey, selectedColor)))
        stateList.addState(intArrayOf(), BitmapDrawable(resources, UiUtils.generateSettingsColoredIconBitmap(normalIconKey, color)))
        mIconView.setImageDrawable(stateList)
        mBadgeView.setTextColor(color)
        // Setting badgeNumber later replaces this word, and hides it when the number is 0 or less.
        if (itemType == ItemType.FAVORITE) {
            mBadgeView.text = Languages.getCondensedToolbarSaveBookmark()
            mBadgeView.visibility = View.VISIBLE
        }
    }

    fun setToolbarListener(listener: (item: CommonToolbarItem) -> Unit) {
        // The listener gets this item, so one listener can tell items apart by their type.
        setOnClickListener { listener(this) }
    }
}

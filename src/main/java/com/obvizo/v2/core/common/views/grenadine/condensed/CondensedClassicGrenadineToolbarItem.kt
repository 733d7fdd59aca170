/*
 * Shows one toolbar entry, an icon above or beside a title, whose look follows its selected state
 * and whose visibility is gated by an enable flag. The constructor inflates the layout, finds the
 * icon and title views and starts the item hidden. initUI must run before selection changes
 * matter, because setSelected reads the titles and colors that initUI stores. While
 * shouldBeEnabled is false, the overridden setVisibility keeps the item GONE.
 */
package com.obvizo.v2.core.common.views.grenadine.condensed

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView

class CondensedClassicGrenadineToolbarItem : GBLinearLayout {

    lateinit var mItemIcon: GBImageView
    lateinit var mItemTitle: GBTextView

    /**
     * The field is stored before visibility is assigned, so the overridden setVisibility already
     * sees the new flag. Setting true shows the item and setting false hides it.
     */
    var shouldBeEnabled = false
        set(value) {
            field = value
            visibility = if (value) View.VISIBLE else View.GONE
        }

    private var mTitle = ""
    private var mSelectedTitle = ""
    private var mNormalColor = 0
    private var mSelectedColor = 0

    var enableTextColorState = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        inflate(context, R.layout.condensed_classic_grenadine_toolbar_item, this)

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        gravity = Gravity.CENTER_VERTICAL

        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

        mItemIcon = findViewById(R.id.toolbar_item_icon)
        mItemTitle = findViewById(R.id.toolbar_item_title)

        // Every item starts hidden, so a caller must set shouldBeEnabled to true before it
        // appears.
        shouldBeEnabled = false
    }

    /**
     * The title and colors kept here are what setSelected switches between later, and
     * selectedTitle falls back to title when it is omitted.
     */
    fun initUI(normalIconKey: String, selectedIconKey: String, normalColor: Int, selectedColor: Int, isRTL: Boolean, title: String, selectedTitle: String = title) {

        setIsRtl(isRTL)

        mTitle = title
        mSelectedTitle = selectedTitle

        mNormalColor = normalColor
        mSelectedColor = selectedColor

        val normalIcon = BitmapDrawable(resources, UiUtils.generateSettingsColoredIconBitmap(normalIconKey, normalColor))
        val selectedIcon = BitmapDrawable(resources, UiUtils.generateSettingsColoredIconBitmap(selectedIconKey, selectedColor))

        // A StateListDrawable uses the first entry whose states all match. Because pressed comes
        // first, a pressed item shows the normal icon even while selected, and the empty state set
        // must stay last as the catch-all.
        val stateList = StateListDrawable()
        stateList.addState(intArrayOf(android.R.attr.state_pressed), normalIcon)
        stateList.addState(intArrayOf(android.R.attr.state_selected), selectedIcon)
        stateList.addState(intArrayOf(), normalIcon)

        mItemIcon.setImageDrawable(stateList)

        mItemTitle.setIsRtl(isRTL)
        mItemTitle.setTextColor(normalColor)
        mItemTitle.setTextSize(14F)
        mItemTitle.text = title
    }

    /**
     * This also overrides the visibility setter called by shouldBeEnabled, so
     * setVisibility(VISIBLE) does nothing while the item is disabled.
     */
    override fun setVisibility(visibility: Int) {

        // A disabled item always stays hidden
        val v = if (!shouldBeEnabled) View.GONE else visibility
        super.setVisibility(v)
    }

    /**
     * Marking the icon view selected makes it draw the selected bitmap from the state list. The
     * title color changes only when enableTextColorState is true; otherwise it stays mNormalColor.
     */
    override fun setSelected(value: Boolean) {

        mItemIcon.isSelected = value

        mItemTitle.text = if (value) mSelectedTitle else mTitle
        mItemTitle.setTextColor(if (value && enableTextColorState) mSelectedColor else mNormalColor)

        super.setSelected(value)
    }
}

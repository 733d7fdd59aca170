/*
 * Builds the view of one floating tab bar link from a layout. initUI inflates the layout into this
 * frame, then binds the title, icon and background views, which stay unset until then.
 */
package com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.Settings

/**
 * The view of one link on the floating tab bar: a selection background, an icon and a title
 */
class FloatingTabBarBottomMenuItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by initUI. Since they are lateinit, reading them before that call throws.
     */
    lateinit var viewTextTitle: GBTextView
    lateinit var viewImageIcon: ImageView
    lateinit var viewImageBackground: ImageView

    fun initUI() {
        LayoutInflater.from(context).inflate(R.layout.browsing_floating_tabbar_bottom_item_view, this, true)
        viewTextTitle = findViewById(R.id.tv_tabbar_element_title)
        viewImageIcon = findViewById(R.id.iv_tabbar_element_icon)
        viewImageBackground = findViewById(R.id.iv_tabbar_element_background)
        // Applies the app-wide right-to-left setting to the title.
        viewTextTitle.setIsRtl(Settings.getGbsettingsIsrtl())
    }
}

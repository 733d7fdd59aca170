/*
 * Inflates one row of the fullscreen other menu into this RelativeLayout and exposes its info
 * container, icon, title and bullet counter so other code can fill the row. The container's
 * direction is taken from the RTL setting once, at construction. Setting a background color also
 * clips the info container to its outline and queues
 * FloatingTabBarFullscreenElementRoundEndsOnPreDraw, which runs once before the next draw with the
 * container and this view.
 */
package com.obvizo.v2.core.roots.floatingtabbar.othermenu.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.OneShotPreDrawListener
import com.obvizo.v2.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.BulletCounterView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.Settings

/**
 * This class is the root view item for the indicators of the other menu
 */
class FloatingTabBarFullscreenElementView @JvmOverloads constructor(context :Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private val LAYOUT_ID = R.layout.browsing_floating_tabbar_fullscreen_item_view

    private lateinit var browsingElementContainer: GBLinearLayout

    lateinit var viewInfosContainer: LinearLayout
    lateinit var viewImageIcon: ImageView
    lateinit var viewTextTitle: GBTextView

    lateinit var viewBulletCounter : BulletCounterView

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view; this
        // must come before the findViewById calls, or the lookups return null and the non-null
        // lateinit assignments fail.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)

        browsingElementContainer = findViewById(R.id.layout_browsing_element_container)
        // The RTL setting is read only here, so a later change to it does not reach rows that
        // already exist.
        browsingElementContainer.setIsRtl(Settings.getGbsettingsIsrtl())

        // This uses the same id as browsingElementContainer, so both fields refer to one view.
        viewInfosContainer = findViewById(R.id.layout_browsing_element_container)
        viewImageIcon = findViewById(R.id.iv_browsing_element_icon)
        viewTextTitle = findViewById(R.id.tv_browsing_element_title)
        viewBulletCounter = findViewById(R.id.view_bullet_counter)
    }

    override fun setBackgroundColor(col: Int) {
        super.setBackgroundColor(col)
        // Clipping only has an effect once the container has an outline; the pre-draw step queued
        // below is given this same container.
        viewInfosContainer.clipToOutline = true
        // OneShotPreDrawListener removes itself after it runs once, so each setBackgroundColor
        // call queues one more run.
        OneShotPreDrawListener.add(viewInfosContainer, FloatingTabBarFullscreenElementRoundEndsOnPreDraw(viewInfosContainer, this))
    }

    fun initUI(){
    }
}

/*
 * Shows a floating tab bar link as a row of the fullscreen menu's list. The cell view is built at
 * full width and set up from its layout in initCell. refreshCell then redraws it with the link's
 * title, icon and selection colors. Each refresh also remembers the view, so other code can reach
 * the cell currently showing this link.
 */
package com.obvizo.v2.core.roots.floatingtabbar.othermenu.indicators

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBrowsingElementClassicLink
import com.obvizo.v2.core.roots.floatingtabbar.common.FloatingTabBarBaseElementUIParams
import com.obvizo.v2.core.roots.floatingtabbar.othermenu.views.FloatingTabBarFullscreenElementView
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator

/**
 * Indicator of a link shown on the fullscreen menu of the floating tab bar
 */
class FloatingTabBarFullscreenClassicLinkIndicator(link: FloatingTabBarBrowsingElementClassicLink)
    : GBBaseBrowsingElementIndicator<FloatingTabBarFullscreenElementView, FloatingTabBarBrowsingElementClassicLink, FloatingTabBarBaseElementUIParams>(
        link,
        BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR
) {

    /**
     * The view this element is currently shown in (the menu animates it)
     */
    var viewCell: FloatingTabBarFullscreenElementView? = null
        /**
         * Set only by refreshCell, and null until the first refresh.
         */
        private set

    override fun getViewCell(context: Context, parent: ViewGroup): FloatingTabBarFullscreenElementView {
        return FloatingTabBarFullscreenElementView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun initCell(holder: GBRecyclerViewHolder<FloatingTabBarFullscreenElementView>?, uiParams: FloatingTabBarBaseElementUIParams?) {
        // Inflates the cell's layout. This must happen before refreshCell reads the title and icon
        // views.
        holder?.view?.initUI()
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<FloatingTabBarFullscreenElementView>?,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParams: FloatingTabBarBaseElementUIParams?,
        position: Int,
        totalCount: Int
    ) {
        // The base marks the view selected and wires the tap to the click listener before the
        // content is drawn.
        super.refreshCell(holder, adapter, uiParams, position, totalCount)
        val view = holder?.view ?: return
        viewCell = view

        view.viewTextTitle.text = objectData.titleText
        // A link with an override node always uses its own font, even a null one, instead of the
        // bar's font.
        view.viewTextTitle.setGBSettingsFont(if (objectData.isOverride) objectData.overridableTitlefont else uiParams?.overridableTitleFont)
        val iconColor = if (isSelectedItem()) uiParams?.overridableIconSelectedColor else uiParams?.overridableIconNormalColor
        // A missing icon or color reaches the bitmap helper as a null image and 0.
        view.viewImageIcon.setImageBitmap(UiUtils.generateSettingsImageBitmap(objectData.icon?.image, iconColor ?: 0))
        if (isSelectedItem()) view.viewTextTitle.setSelectedColor() else view.viewTextTitle.setNormalColor()
        // Only the selected row gets a background, in the bar's selected color; other rows are
        // transparent.
        view.setBackgroundColor(if (isSelectedItem()) uiParams?.overridableSelectedBackgroundColor ?: Color.TRANSPARENT else Color.TRANSPARENT)
    }

    override fun getUIParameters(type: BrowsingSettings.GBBrowsingModeType): FloatingTabBarBaseElementUIParams {
        return FloatingTabBarBaseElementUIParams().generateParameters(type, objectData.browsingElementLocation)
    }
}

/*
 * Builds and rebinds one cell of the bottom floating tab bar for a classic link element, as part
 * of a recycler adapter driven by the base indicator. getViewCell creates the view, initCell
 * prepares its UI once, and refreshCell binds the element data on every refresh. getUIParameters
 * supplies the shared style parameters for the element's location. refreshCell uses either the
 * element's own override styling or those shared parameters, then applies selection colors and the
 * title visibility rule in both cases.
 */
package com.obvizo.v2.core.roots.floatingtabbar.bottombar.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.BrowsingSettingsConstants.ShowTitleType
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBottomMenuItemView
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBrowsingElementClassicLink
import com.obvizo.v2.core.roots.floatingtabbar.common.FloatingTabBarBaseElementUIParams
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator

/**
 * The generic arguments fix the cell view type, the element type exposed as objectData, and the UI
 * params type passed to initCell and refreshCell.
 */
open class FloatingTabBarBottomClassicLinkIndicator(
    link: FloatingTabBarBrowsingElementClassicLink,
    type: BrowsingSettings.GBBrowsingModeType
) : GBBaseBrowsingElementIndicator<FloatingTabBarBottomMenuItemView, FloatingTabBarBrowsingElementClassicLink, FloatingTabBarBaseElementUIParams>(
    link,
    type
) {

    /**
     * Defaults the browsing mode to the floating tab bar.
     */
    constructor(link: FloatingTabBarBrowsingElementClassicLink) : this(
        link,
        BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR
    )

    /**
     * The view is built in code each time; parent is not used.
     */
    override fun getViewCell(context: Context, parent: ViewGroup): FloatingTabBarBottomMenuItemView {
        return FloatingTabBarBottomMenuItemView(context)
    }

    override fun initCell(
        holder: GBRecyclerViewHolder<FloatingTabBarBottomMenuItemView>?,
        uiParams: FloatingTabBarBaseElementUIParams?
    ) {
        // A null holder or view is skipped, and uiParams plays no part in setup.
        holder?.view?.initUI()
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<FloatingTabBarBottomMenuItemView>?,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParams: FloatingTabBarBaseElementUIParams?,
        position: Int,
        totalCount: Int
    ) {
        // The base refresh runs first, so everything below is applied after whatever it sets on
        // the same views.
        super.refreshCell(holder, adapter, uiParams, position, totalCount)

        val viewTextTitle = holder?.view?.viewTextTitle
        val viewImageIcon = holder?.view?.viewImageIcon
        val viewImageBackground = holder?.view?.viewImageBackground

        viewTextTitle?.text = objectData.titleText

        // When isOverride is set, the element's own font, textures and colors apply; otherwise the
        // shared uiParams styling applies.
        if (objectData.isOverride) {
            viewTextTitle?.setGBSettingsFont(objectData.overridableTitlefont)

            if (isSelectedItem()) {
                // A valid texture takes priority over tinting the plain icon with the selected
                // color; isValid == true counts a null texture as invalid.
                if (objectData.overridableIconSelectedTexture?.isValid == true) {
                    viewImageIcon?.setImageBitmap(
                        DataManager.instance().getSettingsBitmap(objectData.overridableIconSelectedTexture?.image?.imageUrl)
                    )
                } else {
                    viewImageIcon?.setImageBitmap(
                        UiUtils.generateSettingsImageBitmap(
                            objectData.icon?.image, objectData.overridableIconSelectedColor
                        )
                    )
                }

                // The background image shows only when valid; otherwise it is cleared and hidden
                // so a reused holder does not keep another item's selected background.
                if (objectData.overridableSelectedBackgroundImage?.isValid == true) {
                    holder?.view?.viewImageBackground?.visibility = View.VISIBLE
                    holder?.view?.viewImageBackground?.setImageBitmap(
                        DataManager.instance()
                            .getSettingsBitmap(objectData.overridableSelectedBackgroundImage?.imageUrl)
                    )
                } else {
                    holder?.view?.viewImageBackground?.background = null
                    holder?.view?.viewImageBackground?.visibility = View.GONE
                }
            } else {
                if (objectData.overridableIconNormalTexture?.isValid == true) {
                    viewImageIcon?.setImageBitmap(
                        DataManager.instance().getSettingsBitmap(objectData.overridableIconNormalTexture?.image?.imageUrl)
                    )
                } else {
                    viewImageIcon?.setImageBitmap(
                        UiUtils.generateSettingsImageBitmap(
                            objectData.icon?.image, objectData.overridableIconNormalColor
                        )
                    )
                }

                // Unselected override items never show the background image.
                holder?.view?.viewImageBackground?.background = null
                holder?.view?.viewImageBackground?.visibility = View.GONE
            }

            // This colors the whole cell, unlike the background image view above.
            holder?.view?.setBackgroundColor(
                if (isSelectedItem()) objectData.overridableSelectedBackgroundColor else objectData.overridableBackgroundColor
            )
        } else {
            // If uiParams is null, or its color is null, the elvis operator passes 0 as the tint
            // color.
            viewImageIcon?.setImageBitmap(
                UiUtils.generateSettingsImageBitmap(
                    objectData.icon?.image,
                    (if (isSelectedItem()) uiParams?.overridableIconSelectedColor else uiParams?.overridableIconNormalColor) ?: 0
                )
            )
            viewTextTitle?.setGBSettingsFont(uiParams?.overridableTitleFont)

            // The selected background needs uiParams; without it the selected item is drawn like
            // an unselected one here.
            if (isSelectedItem() && uiParams != null) {
                viewImageBackground?.let {
                    it.visibility = View.VISIBLE
                    it.setBackgroundColor(uiParams.overridableSelectedBackgroundColor)
                    // Clipping makes the color and image follow the rounded outline set below.
                    it.clipToOutline = true
                    var barHeight = it.resources.getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_height)

                    // The radius is half the bar height, so for a 56 px bar the radius is 28 px
                    // and the ends become fully round.
                    var radiusSize = barHeight / 2
                    var shape = GBUIShape(GBUIShape.ShapeType.CUSTOM, radiusSize)

                    // Which corners are rounded depends on the element's position among the tab bar elements
                    val orderNodes =
                        BrowsingSettings.getGBSettingsRootBrowsingElementsorderNode(BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR)
                    val indexElement = orderNodes.indexOf(objectData.elementId)
                    // Worked cases: with two elements, index 0 gives bottom-left true and
                    // bottom-right false, and index 1 gives the opposite. With one element, three
                    // or more elements, or an id not in the list (index -1), all corners are
                    // rounded.
                    val bottomLeftRounded = orderNodes.size >= 3 || indexElement != 1 || orderNodes.size == 1
                    val bottomRightRounded = orderNodes.size >= 3 || indexElement != 0 || orderNodes.size == 1

                    it.setOutlineProvider(
                        GBUiUtils.createShapeOutlineProvider(
                            it.context,
                            shape,
                            hasBottomLeftRoundedCorner = bottomLeftRounded,
                            hasTopLeftRoundedCorner = true,
                            hasBottomRightRoundedCorner = bottomRightRounded,
                            hasTopRightRoundedCorner = true
                        )
                    )

                    // The image is loaded only when non-null and draws on top of the color
                    // background set above.
                    if (uiParams.overridableSelectedBackgroundImage != null) {
                        it.setImageBitmap(
                            DataManager.instance()
                                .getSettingsBitmap(uiParams.overridableSelectedBackgroundImage!!.imageUrl)
                        )
                    }
                }
            } else {
                holder?.view?.viewImageBackground?.background = null
                holder?.view?.viewImageBackground?.visibility = View.GONE
            }
        }

        // Selection text colors are applied after the font in both branches, so the font setting
        // does not replace them.
        if (isSelectedItem()) {
            holder?.view?.viewTextTitle?.setSelectedColor()
        } else {
            holder?.view?.viewTextTitle?.setNormalColor()
        }

        // With null uiParams the title visibility is left as it was. Any other title type also
        // leaves it unchanged.
        uiParams?.let {
            when (it.showTitleType) {
                ShowTitleType.ALWAYS -> holder?.view?.viewTextTitle?.visibility =
                        View.VISIBLE
                ShowTitleType.SELECTED -> {
                    if (isSelectedItem()) {
                        holder?.view?.viewTextTitle?.visibility = View.VISIBLE
                    } else {
                        holder?.view?.viewTextTitle?.visibility = View.GONE
                    }
                }
                ShowTitleType.NEVER -> holder?.view?.viewTextTitle?.visibility =
                        View.GONE
                else -> {}
            }
        }
    }

    /**
     * The parameters depend on the mode passed in here and on the element's location, not on the
     * mode given to the constructor.
     */
    override fun getUIParameters(type: BrowsingSettings.GBBrowsingModeType): FloatingTabBarBaseElementUIParams? {
        return FloatingTabBarBaseElementUIParams().generateParameters(
            type,
            objectData.browsingElementLocation
        )
    }

}

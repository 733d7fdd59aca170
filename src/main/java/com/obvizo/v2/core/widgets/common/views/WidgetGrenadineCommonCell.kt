/*
 * Provides an abstract widget cell that inflates a shared layout holding an inner background view
 * and a content container, then styles both the outer widget and the inner cell. Subclasses supply
 * findViews, applyShape, applyBorder and applyShadow. initUI stores the parameters, runs findViews
 * once per instance, sets the widget and cell backgrounds and the RTL flag, then calls the three
 * apply hooks in that order. The manage* helpers send settings either to the inner cell view or to
 * this view itself. Paddings are kept in a private object so they can be set again after a cell
 * border change.
 */
package com.obvizo.v2.core.widgets.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.lifecycle.Observer
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.background.data.GBBorderInfo
import com.obvizo.v2.core.common.views.shadow.v2.ShadowDecorator
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.common.views.shadow.v2.data.ShadowListInfo
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.models.GBMargin
import com.obvizo.v2.core.data.models.GBPadding
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters

abstract class WidgetGrenadineCommonCell<T : WidgetCommonBaseUIParameters> : GBBackgroundViewV2, ShadowDecorator {

    /**
     * Inner view found by id cell_shadow_container; the cell-level color, shape, border and shadow
     * are set on it rather than on the outer widget.
     */
    lateinit var cellBackgroundView: GBBackgroundViewV2

    lateinit var cellContent: GBConstraintLayout

    /**
     * Replaced on every initUI call; reading it before the first initUI throws, since it is
     * lateinit.
     */
    lateinit var uiParameters: T
        private set

    /**
     * Holds the last values given to setWidgetPaddings, starting from GBPadding defaults, so
     * applyWidgetPaddings can set them again later.
     */
    private val widgetPaddings = GBPadding()

    /** The bookmark observer its indicator registered for the item bound, removed when another item is bound */
    var mFavoriteObserver: Observer<FavoritesManager.FavoriteUpdate>? = null

    override var globalVirtualShadow: GBVirtualShadow? = null
    override var globalShadowListInfo: ShadowListInfo? = null

    /**
     * Makes sure that binding the same instance again with new parameters does not run findViews a
     * second time.
     */
    private var alreadyFoundViews = false

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.widget_grenadine_common_cell, this, true)
        // These must stay MarginLayoutParams, because setWidgetMargins casts to that type and
        // would throw ClassCastException otherwise.
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        cellBackgroundView = findViewById(R.id.cell_shadow_container)
        cellContent = findViewById(R.id.cell_content)
        shouldDrawOnChild = false
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    abstract fun findViews()

    abstract fun applyShape()

    abstract fun applyBorder()

    abstract fun applyShadow()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Ancestors are only reachable once the view is attached, so the clip change runs here and
        // not in the constructor.
        applyParentsClips()
    }

    open fun applyParentsClips() {
        GBUiUtils.setAllParentsClips(cellBackgroundView, false)
    }

    open fun initUI(uiParameters: T) {
        this.uiParameters = uiParameters

        if (!alreadyFoundViews) {
            findViews()
            alreadyFoundViews = true
        }

        // An enabled gradient takes priority over the flat widget color; a null or disabled
        // gradient falls back to mWidgetBackgroundColor.
        if (uiParameters.mWidgetBackgroundGradient != null
            && uiParameters.mWidgetBackgroundGradient!!.isEnabled) {
            backgroundDrawableObject = uiParameters.mWidgetBackgroundGradient!!.generateDrawable()
        } else {
            bgColor = uiParameters.mWidgetBackgroundColor
        }

        cellBackgroundView.bgColor = uiParameters.mCellBackgroundColor
        cellContent.setIsRtl(uiParameters.mIsRtl)

        // The hooks run after the backgrounds are set, in the order shape, border, shadow, so
        // subclasses can rely on findViews having already run.
        applyShape()
        applyBorder()
        applyShadow()
    }

    /**
     * Changes the current layout params in place and does not replace them.
     */
    fun setWidgetMargins(left: Int, top: Int, right: Int, bottom: Int) {
        with(layoutParams as MarginLayoutParams) {
            setMargins(left, top, right, bottom)
        }
    }

    fun setWidgetMargins(widgetMargins: GBMargin) {
        setWidgetMargins(
            widgetMargins.marginLeft,
            widgetMargins.marginTop,
            widgetMargins.marginRight,
            widgetMargins.marginBottom
        )
    }

    private fun applyWidgetPaddings() {
        setPadding(widgetPaddings.paddingLeft, widgetPaddings.paddingTop, widgetPaddings.paddingRight, widgetPaddings.paddingBottom)
    }

    /**
     * Values are stored before they are applied, so a later manageCellBorder call sets these same
     * paddings again.
     */
    fun setWidgetPaddings(left: Int, top: Int, right: Int, bottom: Int) {
        widgetPaddings.paddingLeft = left
        widgetPaddings.paddingTop = top
        widgetPaddings.paddingRight = right
        widgetPaddings.paddingBottom = bottom
        applyWidgetPaddings()
    }

    fun setWidgetPaddings(widgetPaddings: GBPadding) {
        setWidgetPaddings(
            widgetPaddings.paddingLeft,
            widgetPaddings.paddingTop,
            widgetPaddings.paddingRight,
            widgetPaddings.paddingBottom
        )
    }

    /**
     * Applies the border to the inner cell, then sets the stored widget paddings again; borderInfo
     * defaults to a new GBBorderInfo.
     */
    fun manageCellBorder(border: GBSettingsBorder, borderInfo: GBBorderInfo = GBBorderInfo()) {
        cellBackgroundView.borderDrawInfo = borderInfo
        cellBackgroundView.borderColor = border.color
        cellBackgroundView.borderSize = border.size.getPx()
        applyWidgetPaddings()
    }

    fun manageCellShape(shape: GBSettingsShape, shapeInfo: GBBackgroundShapeInfo = GBBackgroundShapeInfo()) {
        cellBackgroundView.backgroundShapeInfo = shapeInfo
        cellBackgroundView.setSettingsShape(shape)
    }

    fun manageCellShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        cellBackgroundView.setSettingsShadow(shadow, shape)
    }

    /**
     * Counterpart of manageCellBorder for the outer view; here borderInfo has no default and the
     * paddings are not set again.
     */
    fun manageWidgetBorder(border: GBSettingsBorder, borderInfo: GBBorderInfo) {
        borderDrawInfo = borderInfo
        borderColor = border.color
        borderSize = border.size.getPx()
    }

    /**
     * Counterpart of manageCellShape for the outer view; both arguments are required.
     */
    fun manageWidgetShape(shape: GBSettingsShape, shapeInfo: GBBackgroundShapeInfo) {
        backgroundShapeInfo = shapeInfo
        setSettingsShape(shape)
    }

}

/*
 * Renders the header row of a Grenadine widget: a title plus a more button whose text comes from
 * Languages. The init block inflates the layout into cellContent, findViews binds the three views
 * by id, and initUI applies RTL, padding, fonts and the button text from WGrenadineHeaderUIParams.
 * The params class reads its values from WidgetsSettings in its own init block, and applyBorder
 * and applyShadow derive the cell's border edges and shadow from those values. setTitle hides both
 * texts until the next pre-draw pass of the content layout, then reveals them.
 */
package com.obvizo.v2.core.widgets.common.header.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.OneShotPreDrawListener

import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.setPadding
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.background.data.GBBorderInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.header.WidgetHeaderUIParameters
import com.obvizo.v2.core.widgets.common.views.WidgetGrenadineCommonCell

/**
 * Typing the base class with its own params class makes uiParameters a WGrenadineHeaderUIParams in
 * the overrides below.
 */
class WGrenadineHeaderCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : WidgetGrenadineCommonCell<WGrenadineHeaderCell.WGrenadineHeaderUIParams>(context, attrs, defStyleAttr) {

    private val LAYOUT_ID = R.layout.widget_grenadine_header_cell

    lateinit var widgetContent: GBLinearLayout
    lateinit var title: GBTextView
        private set
    lateinit var moreButton: GBTextView
        private set

    init {
        // attachToRoot is true, so the inflated views join cellContent, and the ids looked up in
        // findViews come from this layout.
        LayoutInflater.from(context).inflate(LAYOUT_ID, cellContent, true)
    }

    override fun findViews() {
        widgetContent = findViewById(R.id.widget_header_content)
        title = findViewById(R.id.widget_header_title)
        moreButton = findViewById(R.id.widget_header_more_button)
    }

    /**
     * super.initUI runs first, and the header-specific settings are applied on top of the base
     * setup.
     */
    override fun initUI(params: WGrenadineHeaderUIParams) {
        super.initUI(params)
        widgetContent.setIsRtl(params.mIsRtl)
        widgetContent.setPadding(params.headerPadding)
        title.setGBSettingsFont(params.mTitleFont)
        moreButton.setGBSettingsFont(params.moreButtonTitleFont)
        moreButton.text = Languages.getWidgetHeaderSeeAll()
    }

    override fun applyBorder() {
        // For example, with no widget border and with horizontal margins, the top, left and right
        // edges are all true. When hasWidgetBorder is true, all three are false.
        val borderInfo = GBBorderInfo(
            top = !uiParameters.hasWidgetBorder() && uiParameters.hasHorizontalMargins(),
            left = !uiParameters.hasWidgetBorder(),
            right = !uiParameters.hasWidgetBorder() && uiParameters.hasHorizontalMargins(),
        )

        manageCellBorder(
            uiParameters.headerBorder,
            borderInfo
        )
    }

    /**
     * Left empty on purpose: no shape is applied from inside the cell. The indicator applies
     * shapes through manageWidgetShape and manageCellShape.
     */
    override fun applyShape() {
    }

    override fun applyShadow() {
        // Otherwise the shadow is set to null, so a reused cell loses any earlier shadow.
        if (uiParameters.shadowOnHeader) {
            manageCellShadow(uiParameters.mShadow, uiParameters.mBackgroundShape)
        } else {
            cellBackgroundView.virtualShadow = null
        }
    }

    fun setTitle(titleStr: String) {
        title.text = titleStr
        alignTitle()
    }

    /**
     * OneShotPreDrawListener runs its block once, on the next pre-draw of widgetContent, and then
     * removes itself. Until then both texts stay invisible but still keep their space in the
     * layout.
     */
    private fun alignTitle() {
        // Hide views before align title
        moreButton.visibility = INVISIBLE
        title.visibility = INVISIBLE

        // Align title once the content is laid out
        OneShotPreDrawListener.add(widgetContent) {
            // moreButtonEnabled is read when the block runs, not when it is scheduled. A disabled
            // button becomes GONE and gives up its space.
            moreButton.visibility = if (uiParameters.moreButtonEnabled) VISIBLE else GONE
            setStartMargin(title, 0)
            title.visibility = VISIBLE
        }
    }

    /**
     * The view's layoutParams must be MarginLayoutParams, or the cast throws. Assigning them back
     * lets the view pick up the new margin.
     */
    private fun setStartMargin(view: GBTextView, margin: Int) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = margin
        view.layoutParams = params
    }

    //   /!\ INNER CLASSES DECLARATIONS

    class WGrenadineHeaderUIParams(
        parentSectionId: String = "",
        widgetId: String = "",
    ) : WidgetHeaderUIParameters() {
        var headerPadding: GBSettingsPadding = GBSettingsPadding()
            private set

        var headerBorder: GBSettingsBorder = GBSettingsBorder()
            private set
        /**
         * Defaults to false until init overwrites it with the widget's setting, and alignTitle
         * reads it to decide whether the button shows.
         */
        var moreButtonEnabled = false
            private set
        var moreButtonTitleFont: GBSettingsFont = GBSettingsFont()
            private set

        var widgetBorder: GBSettingsBorder = GBSettingsBorder()
            private set

        var shapeOnHeader: Boolean = false
            private set

        var shadowOnHeader: Boolean = false
            private set
        var shadowOnWidget: Boolean = false
            private set
        var shapeOnWidget: Boolean = false
            private set

        /**
         * generateWidgetParameters runs first because the next four reads use mWidgetId rather
         * than the widgetId constructor argument.
         */
        init {
            generateWidgetParameters(parentSectionId, widgetId)

            mIsRtl = WidgetsSettings.getGbsettingsWidgetsIsrtl(mWidgetId)
            mBackgroundShape = WidgetsSettings.getGbsettingsWidgetsShape(mWidgetId)
            mThumbShape = WidgetsSettings.getGbsettingsWidgetsShape(mWidgetId)
            mShadow = WidgetsSettings.getGbsettingsWidgetsShadow(mWidgetId)
            headerPadding = WidgetsSettings.getGbsettingsWidgetsHeaderPadding(widgetId, true)
            shapeOnHeader = WidgetsSettings.getGbsettingsWidgetsShapeOnHeader(widgetId)
            shadowOnHeader = WidgetsSettings.getGbsettingsWidgetsShadowOnHeader(widgetId)
            headerBorder = WidgetsSettings.getGbsettingsWidgetsHeaderBorder(widgetId)
            moreButtonEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderMoreButtonDisplay(widgetId)
            moreButtonTitleFont = WidgetsSettings.getGbsettingsWidgetsHeaderMoreButtonTitleFont(widgetId)
            shadowOnWidget = WidgetsSettings.getGbsettingsWidgetsShadowOnWidget(widgetId)
            shapeOnWidget = WidgetsSettings.getGbsettingsWidgetsShapeOnWidget(widgetId)
            widgetBorder = WidgetsSettings.getGbsettingsWidgetsBorder(widgetId)
        }

        /**
         * A widget border counts only with both a nonzero color and a positive size. For example,
         * size 2 with color 0 gives false.
         */
        fun hasWidgetBorder() = widgetBorder.color != 0 && widgetBorder.size > 0
    }
}

/*
 * Draws a place in a map list widget. Its parameters add the widget's infos, address and toolbar
 * settings to the shared widget parameters, and initUI applies direction and visibility from them
 * after the base cell's setup.
 */
package com.obvizo.v2.core.widgets.content.maps.views

import android.content.Context
import android.util.AttributeSet
import com.obvizo.v2.core.common.views.grenadine.visual.views.WVisualGrenadineCell
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.WidgetsSettings

/**
 * A place of a map list widget: its pictures' slideshow (distance and bookmark button over it), its title, infos and address
 */
class WMapVisualCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WVisualGrenadineCell<WMapVisualCell.WMapVisualCellUIParameters>(context, attrs, defStyleAttr) {

    override fun initUI(uiParameters: WMapVisualCellUIParameters) {
        super.initUI(uiParameters)
        // The subtitle and bottom info follow the right-to-left flag of the parameters.
        mSubTitle.setIsRtl(uiParameters.mIsRtl)
        mBottomInfoText.setIsRtl(uiParameters.mIsRtl)
        // The address row shows only when the widget's setting turns it on; the toolbar setting
        // likewise shows or hides the slideshow's top-right actions.
        mBottomInfoContainer.visibility = if (uiParameters.mShowAddress) VISIBLE else GONE
        mSlideShowCell.mTopRightActionContent.visibility = if (uiParameters.mShowToolbar) VISIBLE else GONE
    }

    class WMapVisualCellUIParameters : GrenadineWidgetUIParams() {
        var mInfosEnabled = false
            private set
        var mShowAddress = false
            private set
        var mShowToolbar = false
            private set

        override fun generateWidgetParameters(sectionId: String?, widgetId: String?): GrenadineWidgetUIParams {
            // The base values are filled first; returning this lets callers chain on the result,
            // as the indicators do.
            super.generateWidgetParameters(sectionId, widgetId)
            mInfosEnabled = WidgetsSettings.getGbsettingsWidgetsInfosEnabled(widgetId)
            mShowAddress = WidgetsSettings.getGbsettingsWidgetsShowAddress(widgetId)
            mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowToolbar(widgetId)
            return this
        }
    }
}

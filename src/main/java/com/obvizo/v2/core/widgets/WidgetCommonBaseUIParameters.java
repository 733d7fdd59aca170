/*
 * Builds a widget's cell look in two steps. generateParameters fills the fields from the source
 * section. Then the widget's settings set the cell background color and the four margins, and add
 * the widget's own background color and gradient.
 */
package com.obvizo.v2.core.widgets;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * The look of a widget's cells: its source section's cell look, with the widget's own backgrounds and margins
 */
public class WidgetCommonBaseUIParameters extends CommonListCellBaseUIParameters {

    public String mWidgetId = "";
    public int mWidgetBackgroundColor;
    public GBSettingsGradient mWidgetBackgroundGradient;

    /**
     * @param sectionId the widget's source section
     */
    public WidgetCommonBaseUIParameters generateWidgetParameters(String sectionId, String widgetId) {
        // Must run first, since the lines below overwrite fields it sets; a widget with no
        // cellBackgroundColor writes 0 over the section's cell color.
        generateParameters(sectionId);
        mWidgetId = widgetId;
        mWidgetBackgroundColor = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(widgetId);
        mWidgetBackgroundGradient = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundgradient(widgetId);
        mCellBackgroundColor = WidgetsSettings.getGbsettingsWidgetsCellbackgroundcolor(widgetId);
        // Asked in pixels, so the four margins below hold pixels.
        GBMargin margin = WidgetsSettings.getGbsettingsWidgetsMargin(widgetId, true);
        mMarginLeft = margin.getMarginLeft();
        mMarginTop = margin.getMarginTop();
        mMarginRight = margin.getMarginRight();
        mMarginBottom = margin.getMarginBottom();
        return this;
    }
}

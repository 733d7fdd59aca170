/*
 * Extends the widget cell look with the Grenadine widget's own settings. generateWidgetParameters
 * first lets the parent fill the section's cell look plus the widget's backgrounds and margins. It
 * then sets direction, shapes and shadow from the widget's own settings and reads its spacing,
 * paddings, borders and the cell, widget and thumbnail flags. Until it runs, the getters give 0,
 * false, or default-built padding and border objects. Each call reads the settings again and
 * returns this same object, so calls can be chained.
 */
package com.obvizo.v2.core.widgets;

import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding;

/**
 * The look of a Grenadine widget: its shape, shadow and borders (on the whole widget, on each cell or on the
 * thumbnails), its paddings and the spacing between its cells
 */
public class GrenadineWidgetUIParams extends WidgetCommonBaseUIParameters {

    private int mCellSpacing;
    private int mCellPadding;
    private GBSettingsPadding mWidgetPadding = new GBSettingsPadding();
    private GBSettingsBorder mCellBorder = new GBSettingsBorder();
    private GBSettingsBorder mWidgetBorder = new GBSettingsBorder();
    private boolean mShapeOnCell;
    private boolean mShapeOnWidget;
    private boolean mShadowOnCell;
    private boolean mShadowOnThumb;
    private boolean mShadowOnWidget;

    @Override
    public GrenadineWidgetUIParams generateWidgetParameters(String sectionId, String widgetId) {
        // Runs first so that any value the parent gives mIsRtl, the shapes or mShadow is replaced
        // below by the widget's own.
        super.generateWidgetParameters(sectionId, widgetId);
        mIsRtl = WidgetsSettings.getGbsettingsWidgetsIsrtl(widgetId);
        mBackgroundShape = WidgetsSettings.getGbsettingsWidgetsShape(widgetId);
        // The thumbnail takes the same shape setting as the background, read twice into two
        // objects.
        mThumbShape = WidgetsSettings.getGbsettingsWidgetsShape(widgetId);
        mShadow = WidgetsSettings.getGbsettingsWidgetsShadow(widgetId);
        // True asks for pixels, so getCellSpacing, getCellPadding and getWidgetPadding return
        // pixels, not dp.
        mCellSpacing = WidgetsSettings.getGbsettingsWidgetsCellspacing(widgetId, true);
        mCellPadding = WidgetsSettings.getGbsettingsWidgetsCellpadding(widgetId, true);
        mWidgetPadding = WidgetsSettings.getGbsettingsWidgetsPadding(widgetId, true);
        // Two separate borders: cellBorder for each cell, border for the whole widget.
        mCellBorder = WidgetsSettings.getGbsettingsWidgetsCellBorder(widgetId);
        mWidgetBorder = WidgetsSettings.getGbsettingsWidgetsBorder(widgetId);
        mShapeOnCell = WidgetsSettings.getGbsettingsWidgetsShapeOnCell(widgetId);
        mShapeOnWidget = WidgetsSettings.getGbsettingsWidgetsShapeOnWidget(widgetId);
        mShadowOnCell = WidgetsSettings.getGbsettingsWidgetsShadowOnCell(widgetId);
        mShadowOnThumb = WidgetsSettings.getGbsettingsWidgetsShadowOnThumb(widgetId);
        mShadowOnWidget = WidgetsSettings.getGbsettingsWidgetsShadowOnWidget(widgetId);
        return this;
    }

    public int getCellSpacing() {
        return mCellSpacing;
    }

    public int getCellPadding() {
        return mCellPadding;
    }

    public GBSettingsPadding getWidgetPadding() {
        return mWidgetPadding;
    }

    public GBSettingsBorder getCellBorder() {
        return mCellBorder;
    }

    public GBSettingsBorder getWidgetBorder() {
        return mWidgetBorder;
    }

    public boolean getShapeOnCell() {
        return mShapeOnCell;
    }

    public boolean getShapeOnWidget() {
        return mShapeOnWidget;
    }

    public boolean getShadowOnCell() {
        return mShadowOnCell;
    }

    public boolean getShadowOnThumb() {
        return mShadowOnThumb;
    }

    public boolean getShadowOnWidget() {
        return mShadowOnWidget;
    }
}

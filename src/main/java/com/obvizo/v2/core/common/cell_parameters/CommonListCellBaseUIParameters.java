/*
 * Holds the look of one section's list cells in public fields that the cells read directly. The
 * fields start with fixed defaults: empty-constructed font, shadow and shape objects, zero colors
 * and margins, a thumbnail shown on the left in square format, and no placeholder bitmap.
 * generateParameters overwrites every one of them from the section's settings and returns the same
 * object, so the call can be chained.
 */
package com.obvizo.v2.core.common.cell_parameters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The look of a section's list cells, read from the section's settings (gbsettings.sections.&lt;id&gt;); the cells'
 * own parameters extend it
 */
public class CommonListCellBaseUIParameters {

    /** Thumbnails show this light grey until their image is loaded */
    private static final int DEFAULT_THUMB_COLOR = Color.parseColor("#F1F1F1");

    /**
     * Stays empty until generateParameters stores the section it read.
     */
    public String mSectionId = "";
    public boolean mIsRtl;

    public GBSettingsFont mTitleFont = new GBSettingsFont();
    public GBSettingsFont mSubtitleFont = new GBSettingsFont();
    public GBSettingsFont mTextFont = new GBSettingsFont();

    public int mCellBackgroundColor;
    public int mBorderColor;
    public int mDividerColor;
    public GBSettingsShadow mShadow = new GBSettingsShadow();
    public GBSettingsShape mBackgroundShape = new GBSettingsShape();

    public boolean mShowThumb = true;
    public GBSettingsShape mThumbShape = new GBSettingsShape();
    public SettingsConstants.ThumbPosition mThumbPosition = SettingsConstants.ThumbPosition.LEFT;
    public SettingsConstants.ThumbFormat mThumbFormat = SettingsConstants.ThumbFormat.SQUARE;
    public Bitmap mDefaultBitmap;

    public int mMarginLeft;
    public int mMarginTop;
    public int mMarginRight;
    public int mMarginBottom;

    public CommonListCellBaseUIParameters generateParameters(String sectionId) {
        JsonNode section = Settings.getGbsettingsSections(sectionId);
        mSectionId = sectionId;
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

        // Some values are read by key from the section's node, with fallbacks passed where the
        // call takes one; others come from Settings accessors that take the section id.
        mTitleFont = new GBSettingsFont(Settings.getObject(section, "titleFont"));
        mSubtitleFont = new GBSettingsFont(Settings.getObject(section, "subtitleFont"));
        mTextFont = Settings.getGbsettingsSectionsTextfont(sectionId);

        mCellBackgroundColor = Settings.getColor(section, "cellBackgroundColor", 0);
        mBorderColor = Settings.getGbsettingsSectionsBorderColor(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorColor(sectionId);
        mShadow = new GBSettingsShadow(Settings.getObject(section, "shadow"));
        mBackgroundShape = Settings.getGbsettingsSectionsShape(sectionId);

        // These fallbacks match the field initializers, so a section without these keys shows a
        // square thumbnail on the left, as before the call.
        mShowThumb = Settings.getBool(section, "showThumb", true);
        mThumbShape = new GBSettingsShape(Settings.getObject(section, "thumbShape"));
        mThumbPosition = Settings.getEnum(section, "thumbPosition", SettingsConstants.ThumbPosition.LEFT);
        mThumbFormat = Settings.getEnum(section, "thumbFormat", SettingsConstants.ThumbFormat.SQUARE);
        // Each call makes a new placeholder bitmap of the light grey color.
        mDefaultBitmap = UiUtils.INSTANCE.generateColorBitmap(DEFAULT_THUMB_COLOR);

        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(sectionId, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(sectionId, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(sectionId, true);
        return this;
    }

    /**
     * The cells stand apart from the screen's sides (as cards) when the section has side margins
     */
    public boolean hasHorizontalMargins() {
        // Negative margins count as none: left 0 and right 12 gives true, left 0 and right 0 gives
        // false, and top or bottom margins never matter.
        return mMarginLeft > 0 || mMarginRight > 0;
    }
}

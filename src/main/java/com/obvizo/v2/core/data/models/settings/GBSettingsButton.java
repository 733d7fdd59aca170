/*
 * Groups a button's title font, title color, letter case, background, border and shape from one
 * settings node. Each nested part is always built, from its own node or its defaults, so none of
 * the getters returns null.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * A button's look: {"titleFont", "titleColor" (the font's color by default), "uppercase", "background", "border", "shape"}
 */
public class GBSettingsButton {

    private GBSettingsFont titleFont = new GBSettingsFont();
    /**
     * Field initializers run in order, so titleFont already exists here and the title color starts
     * as the default font color, black.
     */
    private int titleColor = titleFont.getColor();
    private boolean uppercase;
    private GBSettingsBackground background = new GBSettingsBackground();
    private GBSettingsBorder border = new GBSettingsBorder();
    private GBSettingsShape shape = new GBSettingsShape();

    public GBSettingsButton() {
    }

    public GBSettingsButton(JsonNode node) {
        if (node != null) {
            titleFont = new GBSettingsFont(Settings.getObject(node, "titleFont"));
            // Falls back to the parsed font's color, so titleFont must be built on the line above.
            // For example, a font color of #FF0000 with no "titleColor" gives red titles.
            titleColor = Settings.getColor(node, "titleColor", titleFont.getColor());
            uppercase = Settings.getBool(node, "uppercase", false);
            background = new GBSettingsBackground(Settings.getObject(node, "background"));
            border = new GBSettingsBorder(Settings.getObject(node, "border"));
            shape = new GBSettingsShape(Settings.getObject(node, "shape"));
        }
    }

    public GBSettingsFont getTitleFont() {
        return titleFont;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public boolean isUppercase() {
        return uppercase;
    }

    public GBSettingsBackground getBackground() {
        return background;
    }

    public GBSettingsBorder getBorder() {
        return border;
    }

    public GBSettingsShape getShape() {
        return shape;
    }
}

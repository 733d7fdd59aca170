/*
 * A serializable text style whose defaults are size 14, black, no font type and no font url. Each
 * key missing from the node keeps its default.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * A text style from the settings: {"size", "color", "selectedColor", "fontType", "urlFont"}
 */
public class GBSettingsFont implements Serializable {

    private int size = 14;
    private int color = Color.BLACK;
    private int selectedColor = Color.BLACK;
    private String fontType = "";
    private String urlFont = "";

    public GBSettingsFont() {
    }

    public GBSettingsFont(JsonNode node) {
        if (node != null) {
            size = Settings.getInt(node, "size", size);
            color = Settings.getColor(node, "color", color);
            // Falls back to the color just read, not to black, so a font with a blue color and no
            // selectedColor stays blue when selected. This line must therefore stay after the
            // color line.
            selectedColor = Settings.getColor(node, "selectedColor", color);
            fontType = Settings.getString(node, "fontType", fontType);
            urlFont = Settings.getString(node, "urlFont", urlFont);
        }
    }

    public int getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * The only setter, so the selected color is the one value that can change after parsing.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public String getFontType() {
        return fontType;
    }

    public String getUrlFont() {
        return urlFont;
    }
}

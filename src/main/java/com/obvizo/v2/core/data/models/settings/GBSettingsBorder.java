/*
 * Holds a border's color and width read from a settings node. A null node or missing keys leave
 * both at 0.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * A border of the settings: {"color", "size"} (size in dp)
 */
public class GBSettingsBorder {

    private int color;
    private int size;

    public GBSettingsBorder() {
    }

    public GBSettingsBorder(JsonNode node) {
        if (node != null) {
            // The default color 0 is fully transparent.
            color = Settings.getColor(node, "color", 0);
            size = Settings.getInt(node, "size", 0);
        }
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }
}

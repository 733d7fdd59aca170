/*
 * Holds an x/y offset read from a JSON settings node. A null node, or the no-argument constructor,
 * leaves both values at 0, and the setters let callers change them afterwards.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * An offset of the settings: {"x", "y"} in dp
 */
public class GBSettingsOffset {

    private int x;
    private int y;

    public GBSettingsOffset() {
    }

    public GBSettingsOffset(JsonNode node) {
        if (node != null) {
            x = Settings.getInt(node, "x", 0);
            y = Settings.getInt(node, "y", 0);
        }
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}

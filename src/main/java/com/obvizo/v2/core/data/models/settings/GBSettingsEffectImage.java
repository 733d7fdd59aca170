package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * An overlay drawn over an image to keep the text on it readable: {"enabled", "color", "colorGradient"}
 * (the gradient, when enabled, replaces the plain color)
 */
public class GBSettingsEffectImage {

    private boolean enabled;
    private int color;
    private GBSettingsGradient gradient = new GBSettingsGradient();

    public GBSettingsEffectImage() {
    }

    public GBSettingsEffectImage(JsonNode node) {
        if (node != null) {
            enabled = Settings.getBool(node, "enabled", false);
            color = Settings.getColor(node, "color", 0);
            gradient = new GBSettingsGradient(Settings.getObject(node, "colorGradient"));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getColor() {
        return color;
    }

    public GBSettingsGradient getGradient() {
        return gradient;
    }
}

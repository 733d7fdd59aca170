/*
 * Holds a shadow's settings, read from a JSON node or set through setters, as GBUIShadow enums and
 * plain values. Every field starts with a default: disabled, external, medium, black, fully
 * opaque, zero blur and a zero offset. A null node or the no-argument constructor therefore gives
 * a complete but disabled shadow.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShadow;
import com.obvizo.v2.data.Settings;

/**
 * A shadow: {"enabled", "position": "external"|"internal", "type": "low"|"medium"|"high"|"custom",
 * "blur" (dp), "color", "opacity", "offset": {"x", "y"}}
 */
public class GBSettingsShadow {

    public boolean enabled;
    private GBUIShadow.ShadowPosition position = GBUIShadow.ShadowPosition.EXTERNAL;
    private GBUIShadow.ShadowLevels type = GBUIShadow.ShadowLevels.MEDIUM;
    private int blur;
    private int color = Color.BLACK;
    private float opacity = 1f;
    private GBSettingsOffset offset = new GBSettingsOffset();

    public GBSettingsShadow() {
    }

    public GBSettingsShadow(JsonNode node) {
        if (node != null) {
            enabled = Settings.getBool(node, "enabled", false);
            // The current field values are passed as defaults, so the initialisers above act as
            // the fallback for position, type, color and opacity.
            position = Settings.getEnum(node, "position", position);
            type = Settings.getEnum(node, "type", type);
            blur = Settings.getInt(node, "blur", 0);
            color = Settings.getColor(node, "color", color);
            opacity = Settings.getFloat(node, "opacity", opacity);
            // The offset is always replaced with a new one; GBSettingsOffset leaves x and y at 0
            // when Settings.getObject gives null.
            offset = new GBSettingsOffset(Settings.getObject(node, "offset"));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public GBUIShadow.ShadowPosition getPosition() {
        return position;
    }

    public void setPosition(GBUIShadow.ShadowPosition position) {
        this.position = position;
    }

    public GBUIShadow.ShadowLevels getType() {
        return type;
    }

    public void setType(GBUIShadow.ShadowLevels type) {
        this.type = type;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public GBSettingsOffset getOffset() {
        return offset;
    }

    public void setOffset(GBSettingsOffset offset) {
        this.offset = offset;
    }
}

/*
 * Describes a form field's look in three states. The inherited icon keys, read from the top-level
 * node, are the normal state. Focus and complete are separate GBSettingsFieldState objects read
 * from nested nodes. Two header fonts and an error color complete the look.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * The look of a form's text fields: {"headerTitleFont", "headerHelperFont", "errorColor", "leftIcon", "rightIcon",
 * "focus": {"leftIcon", "rightIcon"}, "complete": {...}}; this object is the normal state, focus and complete the others
 */
public class GBSettingsField extends GBSettingsFieldState {

    private final GBSettingsFont headerTitleFont;
    private final GBSettingsFont headerHelperFont;
    private final int errorColor;
    private final GBSettingsFieldState focus;
    private final GBSettingsFieldState complete;

    public GBSettingsField(JsonNode node) {
        super(node);
        // Each header font keeps GBSettingsFont's defaults (size 14, black) for any key it lacks.
        headerTitleFont = new GBSettingsFont(Settings.getObject(node, "headerTitleFont"));
        headerHelperFont = new GBSettingsFont(Settings.getObject(node, "headerHelperFont"));
        // Red when no error color is set.
        errorColor = Settings.getColor(node, "errorColor", Color.RED);
        focus = new GBSettingsFieldState(Settings.getObject(node, "focus"));
        complete = new GBSettingsFieldState(Settings.getObject(node, "complete"));
    }

    public GBSettingsFont getHeaderTitleFont() {
        return headerTitleFont;
    }

    public GBSettingsFont getHeaderHelperFont() {
        return headerHelperFont;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public GBSettingsFieldState getFocus() {
        return focus;
    }

    public GBSettingsFieldState getComplete() {
        return complete;
    }
}

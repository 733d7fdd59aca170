/*
 * Reads once, from a JSON settings node, the two fonts and the error colour for checkbox and radio
 * field headers, and exposes them read-only. The fields are final, so other values need a new
 * instance.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.data.Settings;

/**
 * The look of a form's checkbox and radio fields: {"headerTitleFont", "headerHelperFont", "errorColor"}
 */
public class GBSettingsSelectionBox {

    private final GBSettingsFont headerTitleFont;
    private final GBSettingsFont headerHelperFont;
    private final GBUIColor errorColor;

    public GBSettingsSelectionBox(JsonNode node) {
        headerTitleFont = new GBSettingsFont(Settings.getObject(node, "headerTitleFont"));
        headerHelperFont = new GBSettingsFont(Settings.getObject(node, "headerHelperFont"));
        // Color.RED is passed to Settings.getColor as the default colour before the result is
        // wrapped in a GBUIColor.
        errorColor = new GBUIColor(Settings.getColor(node, "errorColor", Color.RED));
    }

    public GBSettingsFont getHeaderTitleFont() {
        return headerTitleFont;
    }

    public GBSettingsFont getHeaderHelperFont() {
        return headerHelperFont;
    }

    public GBUIColor getErrorColor() {
        return errorColor;
    }
}

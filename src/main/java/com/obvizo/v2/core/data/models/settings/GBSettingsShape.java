/*
 * Holds an element's corner shape type and custom radius, read from a JSON node. It turns them
 * into a concrete corner radius through GBUISettingsHelper and GBUiUtils.
 */
package com.obvizo.v2.core.data.models.settings;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;

/**
 * The shape of an element's corners: {"type": "sharp"|"rounded"|"round"|"custom", "radius"} (radius in dp, for custom)
 */
public class GBSettingsShape {

    private GBUIShape.ShapeType type = GBUIShape.ShapeType.SHARP;
    private int radius;

    public GBSettingsShape() {
    }

    public GBSettingsShape(JsonNode node) {
        if (node != null) {
            // SHARP is the default both here and in the field initialiser, and radius defaults to
            // 0.
            type = Settings.getEnum(node, "type", GBUIShape.ShapeType.SHARP);
            radius = Settings.getInt(node, "radius", 0);
        }
    }

    public GBUIShape.ShapeType getType() {
        return type;
    }

    public void setType(GBUIShape.ShapeType type) {
        this.type = type;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * The corner radius this shape gives, in pixels or in dp
     */
    public int getRadiusBasedOnType(boolean inPixels) {
        Context context = GBApplication.getAppContext();
        float radiusPx = GBUiUtils.INSTANCE.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(this));
        // Dividing by the display density turns the pixel radius into dp, then Math.round rounds
        // it: 24 px at density 3.0 gives 8 dp, and 10 px at density 2.625 gives round(3.81) = 4.
        return Math.round(inPixels ? radiusPx : radiusPx / context.getResources().getDisplayMetrics().density);
    }
}

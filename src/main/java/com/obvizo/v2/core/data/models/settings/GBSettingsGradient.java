/*
 * Parses a linear gradient: the color texts become ARGB ints, and the start and end points are
 * fractions of the area, by default a line from top-centre to bottom-centre. The copy constructor
 * clones the color array so a copy can be edited on its own. generateDrawable passes the gradient
 * to the UI kit's helpers to build a Drawable.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;
import java.util.List;

/**
 * A linear color gradient: {"enabled", "colors": ["#..", "#.."], "startPoint": {"x", "y"}, "endPoint": {"x", "y"}},
 * points being fractions (0..1) of the area; top to bottom by default
 */
public class GBSettingsGradient implements Serializable {

    private boolean enabled;
    private int[] colors = new int[0];
    private float startPointX = 0.5f;
    private float startPointY = 0f;
    private float endPointX = 0.5f;
    private float endPointY = 1f;

    public GBSettingsGradient() {
    }

    public GBSettingsGradient(JsonNode node) {
        if (node != null) {
            enabled = Settings.getBool(node, "enabled", false);
            List<String> colorValues = Settings.getArrayStringValuesFromJson(node, "colors");
            colors = new int[colorValues.size()];
            for (int i = 0; i < colors.length; i++) {
                // A color text that cannot be parsed becomes 0, which is transparent, and is kept
                // rather than dropped, so the number of colors stays the same.
                colors[i] = Settings.parseColor(colorValues.get(i), 0);
            }
            JsonNode start = Settings.getObject(node, "startPoint");
            JsonNode end = Settings.getObject(node, "endPoint");
            // Each point is read only when present, and each coordinate on its own. For example,
            // "startPoint": {"x": 0} keeps y at 0 and gives a top-left start.
            if (start != null) {
                startPointX = Settings.getFloat(start, "x", startPointX);
                startPointY = Settings.getFloat(start, "y", startPointY);
            }
            if (end != null) {
                endPointX = Settings.getFloat(end, "x", endPointX);
                endPointY = Settings.getFloat(end, "y", endPointY);
            }
        }
    }

    public GBSettingsGradient(GBSettingsGradient gradient) {
        if (gradient != null) {
            enabled = gradient.enabled;
            // clone makes a separate array, so changing the copy's colors leaves the source
            // unchanged. A null source keeps all the defaults.
            colors = gradient.colors.clone();
            startPointX = gradient.startPointX;
            startPointY = gradient.startPointY;
            endPointX = gradient.endPointX;
            endPointY = gradient.endPointY;
        }
    }

    /**
     * Enabled in the settings, with at least two colors to go between
     */
    public boolean isEnabled() {
        // One color cannot make a gradient, so an enabled gradient with only ["#FF0000"] still
        // reports false.
        return enabled && colors.length >= 2;
    }

    /**
     * Returns the internal array itself, so writing to it changes this gradient.
     */
    public int[] getColors() {
        return colors;
    }

    public float getStartPointX() {
        return startPointX;
    }

    public float getStartPointY() {
        return startPointY;
    }

    public float getEndPointX() {
        return endPointX;
    }

    public float getEndPointY() {
        return endPointY;
    }

    public Drawable generateDrawable() {
        return GBUiUtils.INSTANCE.generateGradientBackground(GBUISettingsHelper.buildGBUIGradient(this), 0);
    }
}

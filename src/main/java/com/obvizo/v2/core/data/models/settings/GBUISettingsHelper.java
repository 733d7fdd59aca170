/*
 * Static, stateless converters that copy one settings model's values into a new gbuikit style
 * object, with nothing computed on the way.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.gbuikit.styles.GBUIGradient;
import com.obvizo.gbuikit.styles.GBUIShape;

/**
 * Turns settings models into the gbuikit styles the views draw with
 */
public class GBUISettingsHelper {

    public static GBUIShape buildGBUIShape(GBSettingsShape shape) {
        return new GBUIShape(shape.getType(), shape.getRadius());
    }

    public static GBUIGradient buildGBUIGradient(GBSettingsGradient gradient) {
        // The arguments go in this order: enabled, colours, start x, start y, end x, end y.
        // Swapping two coordinates would still compile.
        return new GBUIGradient(gradient.isEnabled(), gradient.getColors(), gradient.getStartPointX(), gradient.getStartPointY(),
                gradient.getEndPointX(), gradient.getEndPointY());
    }
}

package com.obvizo.v2.core.data.models;

/**
 * One of the app's settings icons, by its key (e.g. "location"), tinted with a color (0: its own colors)
 */
public class GBIcon {

    private final String iconKey;
    private final int color;

    public GBIcon(String iconKey) {
        this(iconKey, 0);
    }

    public GBIcon(String iconKey, int color) {
        this.iconKey = iconKey;
        this.color = color;
    }

    public String getIconKey() {
        return iconKey;
    }

    public int getColor() {
        return color;
    }
}

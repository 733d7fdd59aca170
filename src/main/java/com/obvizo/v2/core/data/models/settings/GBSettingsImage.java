/*
 * Holds one image url from the settings, "" when absent; isValid reports whether a url was given.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * An image of the settings: {"imageUrl"}
 */
public class GBSettingsImage implements Serializable {

    private String imageUrl = "";

    public GBSettingsImage() {
    }

    public GBSettingsImage(JsonNode node) {
        if (node != null) {
            imageUrl = Settings.getString(node, "imageUrl", imageUrl);
        }
    }

    public GBSettingsImage(GBSettingsImage image) {
        if (image != null) {
            // A null source leaves the url at "", so isValid returns false.
            imageUrl = image.imageUrl;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return !imageUrl.isEmpty();
    }
}

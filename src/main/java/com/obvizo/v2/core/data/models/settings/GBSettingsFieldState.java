package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * The icons shown at the sides of a form field in one of its states: {"leftIcon", "rightIcon"} (icon keys, "" for none)
 */
public class GBSettingsFieldState {

    private String leftIconKey = "";
    private String rightIconKey = "";

    GBSettingsFieldState(JsonNode node) {
        setIconsKey(Settings.getString(node, "leftIcon", ""), Settings.getString(node, "rightIcon", ""));
    }

    public void setIconsKey(String leftIconKey, String rightIconKey) {
        this.leftIconKey = leftIconKey;
        this.rightIconKey = rightIconKey;
    }

    public String getLeftIconKey() {
        return leftIconKey;
    }

    public String getRightIconKey() {
        return rightIconKey;
    }
}

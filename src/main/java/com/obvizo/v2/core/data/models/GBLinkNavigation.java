/*
 * Holds the section id that a settings link targets, read from the "sectionId" key of a JSON node.
 */
package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * Where a link of the settings leads: {"sectionId"}
 */
public class GBLinkNavigation {

    /**
     * Starts as "" so an instance built with no arguments also has a non-null id.
     */
    private String sectionid = "";

    public GBLinkNavigation() {
    }

    public GBLinkNavigation(JsonNode node) {
        sectionid = Settings.getString(node, "sectionId", "");
    }

    public String getSectionid() {
        return sectionid;
    }

    public void setSectionid(String sectionid) {
        this.sectionid = sectionid;
    }
}

package com.obvizo.v2.core.roots;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.settings.GBSettingsMedia;
import com.obvizo.v2.data.Settings;

import java.util.List;

/**
 * The settings of the root menu: gbsettings.root.browsing.&lt;mode&gt; (e.g. "floatingTabBar"), holding its look,
 * "elementsOrder" (the element ids, in order) and "elements": {id: {"title", "icon", "sectionId", "override"}}
 */
public class BrowsingSettings {

    /** The kinds of root menu, with their key in the settings */
    public enum GBBrowsingModeType {
        BROWSING_MODE_FLOATINGTABBAR("floatingTabBar");

        private final String key;

        GBBrowsingModeType(String key) {
            this.key = key;
        }
    }

    /** What is drawn behind the fullscreen menu: nothing, the blurred screen, or the screen showing through */
    public enum BrowsingBgEffectType {
        NONE, BLUR, TRANSPARENT
    }

    private static JsonNode browsing(GBBrowsingModeType mode) {
        return Settings.getObject().path("gbsettings").path("root").path("browsing").path(mode.key);
    }

    private static JsonNode element(GBBrowsingModeType mode, String elementId) {
        return browsing(mode).path("elements").path(elementId);
    }

    /**
     * The settings of this menu, null when there are none
     */
    public static JsonNode getGbsettingsRootBrowsingNode(GBBrowsingModeType mode) {
        JsonNode node = browsing(mode);
        return node.isMissingNode() ? null : node;
    }

    /**
     * The ids of the menu's elements, in order
     */
    public static List<String> getGBSettingsRootBrowsingElementsorderNode(GBBrowsingModeType mode) {
        return Settings.getArrayStringValuesFromJson(browsing(mode), "elementsOrder");
    }

    /**
     * Whether back, with the menu open, goes back to the menu's previous state
     */
    public static boolean getGbsettingsRootBrowsingEnableBacktomenu(GBBrowsingModeType mode) {
        return Settings.getBool(browsing(mode), "enableBackToMenu", false);
    }

    public static String getGbsettingsRootBrowsingElementTitle(GBBrowsingModeType mode, String elementId) {
        return Settings.getString(element(mode, elementId), "title", "");
    }

    public static GBSettingsMedia getGbsettingsRootBrowsingElementIcon(GBBrowsingModeType mode, String elementId) {
        return new GBSettingsMedia(Settings.getObject(element(mode, elementId), "icon"));
    }

    /**
     * The id of the section the element opens
     */
    public static String getGbsettingsRootBrowsingElementSectionid(GBBrowsingModeType mode, String elementId) {
        return Settings.getString(element(mode, elementId), "sectionId", "");
    }

    /**
     * The element's own look, replacing the menu's (null when it has none)
     */
    public static JsonNode getGbsettingsRootBrowsingElementOverride(GBBrowsingModeType mode, String elementId) {
        return Settings.getObject(element(mode, elementId), "override");
    }

    /**
     * Icon of the "More" element, which opens the fullscreen menu
     */
    public static GBSettingsMedia getGbsettingsRootBrowsingOthermenuIcon(GBBrowsingModeType mode) {
        return new GBSettingsMedia(Settings.getObject(browsing(mode).path("otherMenu"), "icon"));
    }
}

package com.obvizo.v2.core.roots;

/**
 * Values of the root menu's settings
 */
public class BrowsingSettingsConstants {

    /** When a tab shows its title: always, only while selected, never */
    public enum ShowTitleType {
        ALWAYS, SELECTED, NEVER
    }
}

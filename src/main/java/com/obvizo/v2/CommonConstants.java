package com.obvizo.v2;

import java.util.Locale;

/**
 * Names shared across the app
 */
public class CommonConstants {

    /** Preferences file of the statistics (device token, unregistration) */
    public static final String STAT_SHARED_PREFERENCES = "GB_stat_preferences";

    /** Key, in the player's preferences, of the section whose sound is playing */
    public static final String CURRENT_PLAYING_SHARED_PREFERENCES = "current_playing_section_id";

    public static Locale getAppLocale() {
        return GBApplication.getAppResources().getConfiguration().getLocales().get(0);
    }
}

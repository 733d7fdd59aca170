package com.obvizo.v2.data;

import android.view.Gravity;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper;

import java.util.Locale;

/**
 * The values the settings file names (read from lowercase strings, e.g. "article_list_condensed")
 */
public class SettingsConstants {

    /** Kind of a section */
    public enum ModuleType {
        UNKNOWN, HOME, ARTICLE, SOUND, EVENT, MAP, PLUGIN, FORM, CLICKTO, BOOKMARK
    }

    /** Layout of a section's list */
    public enum TemplateType {
        UNKNOWN,
        ARTICLE_LIST_CONDENSED,
        ARTICLE_LIST_CLASSIC_ENRICHED_GRENADINE,
        SOUND_LIST_GRENADINE,
        EVENT_LIST_CONDENSED,
        MAP_LIST_SPLIT,
        MAP_LIST_VISUAL
    }

    /** Layout of a detail screen's content */
    public enum ContentTemplateType {
        UNKNOWN, MAP_DETAIL_GRENADINE
    }

    /** What a sound section plays */
    public enum Service {
        UNKNOWN, PODCAST
    }

    public enum ThumbFormat {
        SQUARE, WIDE
    }

    public enum ThumbPosition {
        LEFT, RIGHT
    }

    /** What an event cell shows in front of its date: the start date or the hour */
    public enum BulletDisplayType {
        START_DATE, HOUR
    }

    /** How a section shows its subsections (categories) */
    public enum CategoryTemplate {
        NONE, CIRCLEBAND, ICON_CIRCLEBAND, PAGER, DROPDOWN, TAGS, LABELS, FILTERS
    }

    /** Buttons of a detail toolbar, from their icon names */
    public enum ToolbarButtonType {
        UNKNOWN, COMMENT, SHARE, FAVORITE;

        public static ToolbarButtonType getType(String icon) {
            switch (icon) {
                case "iconComments":
                    return COMMENT;
                case "iconShare":
                    return SHARE;
                case "iconFavoris":
                    return FAVORITE;
                default:
                    return UNKNOWN;
            }
        }
    }

    public enum HorizontalAlign {
        LEFT, CENTER, RIGHT
    }

    /** Where the walkthrough steps place their content ("top_left" ... "bottom_right") */
    public enum WalkthroughContentAlign {
        TOP_LEFT(Gravity.TOP, Gravity.LEFT),
        TOP_CENTER(Gravity.TOP, Gravity.CENTER_HORIZONTAL),
        TOP_RIGHT(Gravity.TOP, Gravity.RIGHT),
        CENTER_LEFT(Gravity.CENTER_VERTICAL, Gravity.LEFT),
        CENTER(Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL),
        CENTER_RIGHT(Gravity.CENTER_VERTICAL, Gravity.RIGHT),
        BOTTOM_LEFT(Gravity.BOTTOM, Gravity.LEFT),
        BOTTOM_CENTER(Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL),
        BOTTOM_RIGHT(Gravity.BOTTOM, Gravity.RIGHT);

        private final int verticalGravity;
        private final int horizontalGravity;

        WalkthroughContentAlign(int verticalGravity, int horizontalGravity) {
            this.verticalGravity = verticalGravity;
            this.horizontalGravity = horizontalGravity;
        }

        public int getVerticalGravity() {
            return verticalGravity;
        }

        public int getHorizontalGravity() {
            return horizontalGravity;
        }

        public static WalkthroughContentAlign getType(String value) {
            try {
                return valueOf(value.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return CENTER;
            }
        }
    }

    public enum WalkthoughTemplateType {
        IMMERSIVE, POLAROID
    }

    /**
     * Gives the shape a button is drawn with, from the shape its settings give
     */
    public interface ButtonShapeRule {
        GBUIShape getButtonShape(GBSettingsShape settingsShape);
    }

    /** The button keeps the shape of its settings */
    public static final ButtonShapeRule defaultButtonV2ShapeRule = GBUISettingsHelper::buildGBUIShape;
}

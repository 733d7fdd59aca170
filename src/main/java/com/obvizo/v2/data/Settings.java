/*
 * Loads the app's settings file into one static Jackson tree and answers each setting by walking
 * that tree on every call. The public readers getObject, getString, getBool, getInt, getFloat,
 * getColor, getEnum and getArrayStringValuesFromJson turn a missing, JSON-null or unreadable value
 * into the caller's default. The private helpers gb, section, detail, categories, field and
 * walkthrough lead those readers to the right subtree. The helpers use Jackson's path(), so an
 * absent branch becomes a missing node rather than null, and a getter for an unknown section or
 * key falls back instead of failing. init must run before the getters see the file; until then the
 * root is an empty object and each getter gives its default, null or an empty list.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsEffectImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.data.models.settings.GBSettingsWalkthroughStep;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's settings: assets/settings.json, read into one JSON tree at start. Every getter reads the tree when
 * called (so a change made to {@link #getObject()} shows at once) and returns a fresh object.
 * The keys follow the getter names: getGbsettingsSectionsTextfont(id) reads gbsettings.sections.&lt;id&gt;.textFont.
 */
public class Settings {

    /**
     * Starts as an empty object so that getters called before init find nothing and return their
     * defaults instead of throwing. init replaces it with the parsed file, and getObject() hands
     * out this same instance.
     */
    private static ObjectNode sRoot = new ObjectMapper().createObjectNode();

    /**
     * Reads assets/settings.json; called once when the app starts
     */
    public static void init(Context context) {
        // try-with-resources closes the asset stream whether parsing succeeds or fails.
        try (InputStream input = context.getAssets().open("settings.json")) {
            // readTree builds the whole tree in memory at once, after which no getter reads the
            // asset again. The cast expects the file's top level to be a JSON object.
            sRoot = (ObjectNode) new ObjectMapper().readTree(input);
        } catch (IOException e) {
            // An absent or unreadable settings file becomes an unchecked exception, so the app
            // stops at start rather than running on an empty tree.
            throw new IllegalStateException("Cannot read assets/settings.json", e);
        }
    }

    /**
     * The whole settings tree
     */
    public static ObjectNode getObject() {
        // Returns the live root, not a copy, so a value put into it is seen by every later getter.
        return sRoot;
    }

    /* ******************************************* JSON READING ******************************************* */

    /**
     * The value under key, null when absent or JSON null
     */
    public static JsonNode getObject(JsonNode node, String key) {
        // node itself may be null, for instance a subtree that this method returned as null
        // before. get() gives null both for an absent key and on a missing node. JSON null is
        // folded into null too, so callers test one case only.
        JsonNode value = node == null ? null : node.get(key);
        return value == null || value.isNull() ? null : value;
    }

    /**
     * Only value nodes (text, number, boolean) are read, and an object or array under the key
     * gives the default. A number comes back as its text, so {"title": 12} reads as "12".
     */
    public static String getString(JsonNode node, String key, String defaultValue) {
        JsonNode value = getObject(node, key);
        return value != null && value.isValueNode() ? value.asText() : defaultValue;
    }

    /**
     * asBoolean(defaultValue) keeps the default for a value it cannot read as a boolean, so
     * {"enabled": "yes"} gives the default rather than false.
     */
    public static boolean getBool(JsonNode node, String key, boolean defaultValue) {
        JsonNode value = getObject(node, key);
        return value != null ? value.asBoolean(defaultValue) : defaultValue;
    }

    /**
     * asInt parses numeric text such as "12" and truncates a fractional number, so 12.7 gives 12.
     * Text that is not a number gives the default.
     */
    public static int getInt(JsonNode node, String key, int defaultValue) {
        JsonNode value = getObject(node, key);
        return value != null ? value.asInt(defaultValue) : defaultValue;
    }

    /**
     * Read as a double, then narrowed to float, so {"listBackgroundOpacity": 0.5} gives 0.5f.
     */
    public static float getFloat(JsonNode node, String key, float defaultValue) {
        JsonNode value = getObject(node, key);
        return value != null ? (float) value.asDouble(defaultValue) : defaultValue;
    }

    /**
     * A color given as "#AARRGGBB" or "#RRGGBB"
     */
    public static int getColor(JsonNode node, String key, int defaultValue) {
        // An absent or JSON-null color returns the default before any parsing is tried.
        JsonNode value = getObject(node, key);
        if (value == null) {
            return defaultValue;
        }
        // A number is taken as a packed ARGB value and read as a long, because opaque colors such
        // as 4294967295 (0xFFFFFFFF) do not fit in an int. The cast keeps the low 32 bits, giving
        // -1, which Android reads as opaque white. Any other value goes to parseColor as text, so
        // "#FF0000" gives 0xFFFF0000, opaque red.
        return value.isNumber() ? (int) value.asLong() : parseColor(value.asText(), defaultValue);
    }

    public static int parseColor(String color, int defaultValue) {
        // An empty text keeps the default. Any other text goes to Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse, so only a blank color counts as
        // absent.
        return color.isEmpty() ? defaultValue : Color.parseColor(color);
    }

    /**
     * The value under key as an enum constant, named in lowercase in the file ("article_list_condensed")
     */
    public static <E extends Enum<E>> E getEnum(JsonNode node, String key, E defaultValue) {
        // An absent key reads as the empty string, which names no constant, so it lands in the
        // catch below.
        String value = getString(node, key, "");
        try {
            // The enum class is taken from the default, so defaultValue must not be null.
            // Uppercasing with Locale.US keeps "i" as a plain "I" on devices with a Turkish
            // locale. For example, "article_list_condensed" becomes ARTICLE_LIST_CONDENSED.
            return Enum.valueOf(defaultValue.getDeclaringClass(), value.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // Text that names no constant of this enum ends here, so an unknown value in the file
            // falls back without error.
            return defaultValue;
        }
    }

    /**
     * The texts of the array under key (empty when absent)
     */
    public static List<String> getArrayStringValuesFromJson(JsonNode node, String key) {
        // A new list is built on each call, so a caller may change it without touching the tree.
        List<String> values = new ArrayList<>();
        JsonNode array = getObject(node, key);
        if (array != null) {
            // Iterating a JsonNode walks the elements of an array. An object under the key yields
            // its values, and a plain value yields nothing.
            for (JsonNode value : array) {
                // asText turns a number element into its text, so [1, 0] reads as "1" and "0".
                values.add(value.asText());
            }
        }
        return values;
    }

    /**
     * Follows each key in turn with path(), which gives a missing node rather than null for an
     * absent field. A missing node's own path() stays missing, so the chain never breaks and the
     * readers above simply return their defaults. A null key is looked up as the empty string.
     */
    private static JsonNode path(JsonNode node, String... keys) {
        for (String key : keys) {
            node = node.path(key == null ? "" : key);
        }
        return node;
    }

    /**
     * Every setting lives under the top-level "gbsettings" object, and each other helper starts
     * from here.
     */
    private static JsonNode gb() {
        return sRoot.path("gbsettings");
    }

    /**
     * Sections are keyed by id under gbsettings.sections, not held in an array, so lookup is by
     * name.
     */
    private static JsonNode section(String sectionId) {
        return path(gb(), "sections", sectionId);
    }

    /**
     * detail and categories sit inside the section's object and inherit its missing-node behavior
     * when the section is unknown.
     */
    private static JsonNode detail(String sectionId) {
        return section(sectionId).path("detail");
    }

    private static JsonNode categories(String sectionId) {
        return section(sectionId).path("categories");
    }

    /**
     * Leads to gbsettings.sections.<sectionId>.fields.<fieldId>, the settings of one form field.
     */
    private static JsonNode field(String sectionId, String fieldId) {
        return path(section(sectionId), "fields", fieldId);
    }

    /**
     * Shared by the walkthrough getters below, which all read relative to this object.
     */
    private static JsonNode walkthrough() {
        return gb().path("walkthrough");
    }

    /**
     * The font object is passed as found, or null when the key is absent, and a new GBSettingsFont
     * is built on each call.
     */
    private static GBSettingsFont font(JsonNode node, String key) {
        return new GBSettingsFont(getObject(node, key));
    }

    /**
     * Like font, passes the button object, or null, to a new GBSettingsButton on each call.
     */
    private static GBSettingsButton button(JsonNode node, String key) {
        return new GBSettingsButton(getObject(node, key));
    }

    /**
     * A length given in dp in the file, in pixels when asked
     */
    private static int dimension(JsonNode node, String key, boolean inPixels) {
        // An absent size reads as 0, which stays 0 after conversion.
        int dp = getInt(node, key, 0);
        // Conversion goes through GBUiUtils with the application context, so no Activity is
        // needed. Callers pass inPixels false to get the raw dp number from the file.
        return inPixels ? GBUiUtils.INSTANCE.convertDpToPixel(dp, GBApplication.getAppContext()) : dp;
    }

    private static String requiredMark(String text, boolean isRequired) {
        // With "Street" and a required field this gives "Street *". An empty text stays empty, so
        // a field without a title or placeholder shows no lone asterisk.
        return isRequired && !text.isEmpty() ? text + " *" : text;
    }

    /* ******************************************* APP ******************************************* */

    /**
     * The backend's base URL (http://host:port, no trailing slash)
     */
    public static String getBaseUrl() {
        // getSectionIdForUrl also uses this value as the prefix before each section's path.
        return getString(gb(), "baseUrl", "");
    }

    public static String getGbsettingsWebviewbaseurl() {
        return getString(gb(), "webviewBaseUrl", "");
    }

    public static boolean getGbsettingsIsrtl() {
        // App-wide reading direction; a section without its own isRtl inherits this value.
        return getBool(gb(), "isRtl", false);
    }

    public static int getGbsettingsBackgroundcolor() {
        // The default 0 is the ARGB value of fully transparent black, so an absent color draws
        // nothing. The other color getters share this default unless they state otherwise.
        return getColor(gb(), "backgroundColor", 0);
    }

    public static int getGbsettingsRestrictedContentObstrusiveBackgroundColor() {
        // Nested one level down under restrictedContent; when that object is absent the color is
        // transparent.
        return getColor(gb().path("restrictedContent"), "obstrusiveBackgroundColor", 0);
    }

    public static String getGbsettingsSubscriptionsSubscriptionContentTitle(String productId) {
        // Subscriptions are keyed by product id under gbsettings.subscriptions. An unknown product
        // id reaches a missing node and gives "", and the same holds for the description and
        // button title below.
        return getString(path(gb(), "subscriptions", productId, "subscriptionContent"), "title", "");
    }

    public static String getGbsettingsSubscriptionsSubscriptionContentDescription(String productId) {
        return getString(path(gb(), "subscriptions", productId, "subscriptionContent"), "description", "");
    }

    public static String getGbsettingsSubscriptionsSubscriptionContentActionButtonTitle(String productId) {
        return getString(path(gb(), "subscriptions", productId, "subscriptionContent"), "actionButtonTitle", "");
    }

    public static boolean getGbsettingsSubscriptionShadowEnabled() {
        // Reads gbsettings.subscription, singular, a different object from the per-product
        // subscriptions map above.
        return getBool(gb().path("subscription"), "shadowEnabled", false);
    }

    /* ******************************************* SECTIONS ******************************************* */

    /**
     * The settings of a section, null when there is no such section
     */
    public static JsonNode getGbsettingsSections(String sectionId) {
        // Unlike section(), this goes through getObject, so an unknown id gives null rather than a
        // missing node. Callers can use it to test whether a section exists.
        return getObject(gb().path("sections"), sectionId);
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        // No type, or a type the enum does not list, gives UNKNOWN; the template below behaves the
        // same way.
        return getEnum(section(sectionId), "type", SettingsConstants.ModuleType.UNKNOWN);
    }

    public static SettingsConstants.TemplateType getGbsettingsSectionsTemplate(String sectionId) {
        return getEnum(section(sectionId), "template", SettingsConstants.TemplateType.UNKNOWN);
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        return getString(section(sectionId), "title", "");
    }

    /**
     * Whether some section is of this type
     */
    public static boolean isModulePresent(SettingsConstants.ModuleType type) {
        // Walks the section objects in file order and stops at the first match. Entries without a
        // readable type count as UNKNOWN, so asking for UNKNOWN also matches them.
        for (JsonNode section : gb().path("sections")) {
            if (getEnum(section, "type", SettingsConstants.ModuleType.UNKNOWN) == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The section's path on the backend (its feed, its plugin files)
     */
    public static String getGbsettingsSectionRewritedurl(String sectionId) {
        // A path relative to the base URL; getSectionIdForUrl joins the two with "/".
        return getString(section(sectionId), "rewritedUrl", "");
    }

    /**
     * Number of subsections, the first being the whole section; 1 when the section has none
     */
    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        // An absent subsections key has size 0, so a section with no subsections gives 1 and a
        // section with 3 entries gives 3.
        return Math.max(1, section(sectionId).path("subsections").size());
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int subsectionIndex) {
        JsonNode subsections = section(sectionId).path("subsections");
        // With no subsections, every index falls back to the section's own title. With
        // subsections, an index past the end reaches a missing node and gives "".
        return subsections.size() == 0 ? getGbsettingsSectionsTitle(sectionId) : getString(subsections.path(subsectionIndex), "title", "");
    }

    /**
     * The section whose page is at this URL (the backend's base URL, then the section's path), null when none is
     */
    public static String getSectionIdForUrl(String url) {
        // fields() yields each section's id and object in file order, so when two sections share a
        // path the first one wins.
        Iterator<Map.Entry<String, JsonNode>> sections = gb().path("sections").fields();
        while (sections.hasNext()) {
            Map.Entry<String, JsonNode> section = sections.next();
            String rewritedUrl = getString(section.getValue(), "rewritedUrl", "");
            if (!rewritedUrl.isEmpty() && url.replaceFirst("/$", "").equals(getBaseUrl() + "/" + rewritedUrl)) {
                return section.getKey();
            }
        }
        return null;
    }

    /**
     * The subsection's path on the backend, the section's own when it has no subsections
     */
    public static String getGbsettingsSectionsSubsectionsRewritedurl(String sectionId, int subsectionIndex) {
        JsonNode subsections = section(sectionId).path("subsections");
        // Same fallback as the titles: without subsections every index gives the section's own
        // path, and an index past the end gives "".
        return subsections.size() == 0 ? getGbsettingsSectionRewritedurl(sectionId) : getString(subsections.path(subsectionIndex), "rewritedUrl", "");
    }

    /**
     * The page a click-to section opens
     */
    public static String getGbsettingsSectionsUrl(String sectionId) {
        return getString(section(sectionId), "url", "");
    }

    public static boolean getGbsettingsSectionsIsrtl(String sectionId) {
        // The section's own isRtl wins; when it is absent, the section inherits the app-wide
        // direction.
        return getBool(section(sectionId), "isRtl", getGbsettingsIsrtl());
    }

    public static SettingsConstants.Service getGbsettingsSectionsService(String sectionId) {
        return getEnum(section(sectionId), "service", SettingsConstants.Service.UNKNOWN);
    }

    public static List<String> getGbsettingsSectionsSortingTargetsEnabled(String sectionId) {
        return getArrayStringValuesFromJson(section(sectionId), "sortingTargetsEnabled");
    }

    /**
     * The ids of a home section's widgets (gbsettings.widgets.&lt;id&gt;), in the order they show
     */
    public static List<String> getGbsettingsSectionsWidgetsorder(String sectionId) {
        // HomeWidgetsFragment builds a loader for each id by its widget type and drops any id
        // whose type it does not know, so the order here is the order on screen.
        return getArrayStringValuesFromJson(section(sectionId), "widgetsOrder");
    }

    /* Look of the section's list */

    public static GBSettingsShape getGbsettingsSectionsShape(String sectionId) {
        // Builds a new GBSettingsShape on each call, passing null when the section has no shape.
        return new GBSettingsShape(getObject(section(sectionId), "shape"));
    }

    public static int getGbsettingsSectionsBackgroundcolor(String sectionId) {
        return getColor(section(sectionId), "backgroundColor", 0);
    }

    public static GBSettingsGradient getGbsettingsSectionsBackgroundcolorgradient(String sectionId) {
        return new GBSettingsGradient(getObject(section(sectionId), "backgroundColorGradient"));
    }

    public static String getGbsettingsSectionsBackgroundimageImageurl(String sectionId) {
        return getString(section(sectionId).path("backgroundImage"), "imageUrl", "");
    }

    public static float getGbsettingsSectionsListbackgroundopacity(String sectionId) {
        // The default 1 means fully opaque when the section gives no opacity.
        return getFloat(section(sectionId), "listBackgroundOpacity", 1f);
    }

    public static int getGbsettingsSectionsMarginTop(String sectionId, boolean inPixels) {
        // Each margin comes from section.margin.top, bottom, left or right and is 0 when absent.
        // With inPixels true it is converted from dp.
        return dimension(section(sectionId).path("margin"), "top", inPixels);
    }

    public static int getGbsettingsSectionsMarginBottom(String sectionId, boolean inPixels) {
        return dimension(section(sectionId).path("margin"), "bottom", inPixels);
    }

    public static int getGbsettingsSectionsMarginLeft(String sectionId, boolean inPixels) {
        return dimension(section(sectionId).path("margin"), "left", inPixels);
    }

    public static int getGbsettingsSectionsMarginRight(String sectionId, boolean inPixels) {
        return dimension(section(sectionId).path("margin"), "right", inPixels);
    }

    public static boolean getGbsettingsSectionDisableGlobalMargins(String sectionId) {
        return getBool(section(sectionId), "disableGlobalMargins", false);
    }

    public static int getGbsettingsSectionsBorderColor(String sectionId) {
        return getColor(section(sectionId), "borderColor", 0);
    }

    public static int getGbsettingsSectionsBorderSize(String sectionId, boolean inPixels) {
        // borderSize is stored in dp, like the margins, and converted only on request.
        return dimension(section(sectionId), "borderSize", inPixels);
    }

    public static int getGbsettingsSectionsSeparatorColor(String sectionId) {
        return getColor(section(sectionId), "separatorColor", 0);
    }

    /**
     * CSS style of the separators: "solid", "dashed" or "dotted"
     */
    public static String getGbsettingsSectionsSeparatortype(String sectionId) {
        // The text is returned as found and not checked against the three styles; "solid" applies
        // only when the key is absent.
        return getString(section(sectionId), "separatorType", "solid");
    }

    public static GBSettingsFont getGbsettingsSectionsTextfont(String sectionId) {
        // Each font getter wraps section.<key> in a new GBSettingsFont, which receives null when
        // the section has no such font.
        return font(section(sectionId), "textFont");
    }

    public static GBSettingsFont getGbsettingsSectionsInfosfont(String sectionId) {
        return font(section(sectionId), "infosFont");
    }

    public static GBSettingsFont getGbsettingsSectionsAuthorfont(String sectionId) {
        return font(section(sectionId), "authorFont");
    }

    public static GBSettingsFont getGbsettingsSectionsTimerFont(String sectionId) {
        return font(section(sectionId), "timerFont");
    }

    public static int getGbsettingsSectionsActionIconColor(String sectionId) {
        return getColor(section(sectionId), "actionIconColor", 0);
    }

    public static int getGbsettingsSectionsActionIconSelectedColor(String sectionId) {
        return getColor(section(sectionId), "actionIconSelectedColor", 0);
    }

    public static int getGbsettingsSectionsPlayIconColor(String sectionId) {
        return getColor(section(sectionId), "playIconColor", 0);
    }

    public static int getGbsettingsSectionsPlayIconBackgroundColor(String sectionId) {
        return getColor(section(sectionId), "playIconBackgroundColor", 0);
    }

    public static int getGbsettingsSectionsPauseIconColor(String sectionId) {
        return getColor(section(sectionId), "pauseIconColor", 0);
    }

    public static int getGbsettingsSectionsPauseIconBackgroundColor(String sectionId) {
        return getColor(section(sectionId), "pauseIconBackgroundColor", 0);
    }

    public static int getGbsettingsSectionToolbarBackgroundcolor(String sectionId) {
        // The three toolbar colors share section.toolbar; when that object is absent, all three
        // are transparent.
        return getColor(section(sectionId).path("toolbar"), "backgroundColor", 0);
    }

    public static int getGbsettingsSectionToolbarIconsNormalcolor(String sectionId) {
        return getColor(section(sectionId).path("toolbar"), "iconsNormalColor", 0);
    }

    public static int getGbsettingsSectionToolbarIconsSelectedcolor(String sectionId) {
        return getColor(section(sectionId).path("toolbar"), "iconsSelectedColor", 0);
    }

    /* What the section's cells show */

    public static boolean getGbsettingsSectionsInfostopEnabled(String sectionId) {
        // The info rows infosTop, infosBottom and infosBottom2 are each an object with enabled and
        // template. A missing object reads as disabled with an empty template.
        return getBool(section(sectionId).path("infosTop"), "enabled", false);
    }

    public static String getGbsettingsSectionsInfostopTemplate(String sectionId) {
        return getString(section(sectionId).path("infosTop"), "template", "");
    }

    public static boolean getGbsettingsSectionsInfosBottomenabled(String sectionId) {
        return getBool(section(sectionId).path("infosBottom"), "enabled", false);
    }

    public static String getGbsettingsSectionsInfosBottomtemplate(String sectionId) {
        return getString(section(sectionId).path("infosBottom"), "template", "");
    }

    public static boolean getGbsettingsSectionsInfosBottom2enabled(String sectionId) {
        return getBool(section(sectionId).path("infosBottom2"), "enabled", false);
    }

    public static String getGbsettingsSectionsInfosBottom2template(String sectionId) {
        // Delegates with "" as the default, so both overloads read the same key.
        return getGbsettingsSectionsInfosBottom2template(sectionId, "");
    }

    public static String getGbsettingsSectionsInfosBottom2template(String sectionId, String defaultTemplate) {
        // Lets a caller supply its own template for a section whose file gives none.
        return getString(section(sectionId).path("infosBottom2"), "template", defaultTemplate);
    }

    public static String getGbsettingsSectionsInfosTemplate(String sectionId) {
        return getString(section(sectionId).path("infos"), "template", "");
    }

    public static boolean getGbsettingsSectionsShowToolbar(String sectionId) {
        // These cell flags default to false, so a cell shows none of these extras unless the file
        // turns them on.
        return getBool(section(sectionId), "showToolbar", false);
    }

    public static boolean getGbsettingsSectionsShowauthor(String sectionId) {
        return getBool(section(sectionId), "showAuthor", false);
    }

    public static boolean getGbsettingsSectionsAuthoravatarenabled(String sectionId) {
        return getBool(section(sectionId), "authorAvatarEnabled", false);
    }

    public static boolean getGbsettingsSectionsShowaddress(String sectionId) {
        return getBool(section(sectionId), "showAddress", false);
    }

    public static boolean getGbsettingsSectionsShowdate(String sectionId) {
        return getBool(section(sectionId), "showDate", false);
    }

    public static SettingsConstants.BulletDisplayType getGbsettingsSectionsBulletDisplay(String sectionId) {
        // An absent or unknown value gives START_DATE, not an UNKNOWN constant.
        return getEnum(section(sectionId), "bulletDisplay", SettingsConstants.BulletDisplayType.START_DATE);
    }

    public static boolean getGbsettingsSectionsBuyButtonEnabled(String sectionId) {
        return getBool(section(sectionId), "buyButtonEnabled", false);
    }

    public static GBSettingsButton getGbsettingsSectionsBuyButton(String sectionId) {
        return button(section(sectionId), "buyButton");
    }

    public static boolean getGbsettingsSectionsDisqusenabled(String sectionId) {
        // The comment settings come from section.disqus; without that object comments are off and
        // the shortname is "".
        return getBool(section(sectionId).path("disqus"), "enabled", false);
    }

    public static String getGbsettingsSectionsDisqusshortname(String sectionId) {
        return getString(section(sectionId).path("disqus"), "shortname", "");
    }

    /* Maps */

    /**
     * Most photos a cell's slideshow shows, 0 for all
     */
    public static int getGbsettingsSectionsSlideshowLimit(String sectionId) {
        // A negative number in the file is returned as found.
        return getInt(section(sectionId), "slideshowLimit", 0);
    }

    public static boolean getGbsettingsSectionDistancedisabled(String sectionId) {
        return getBool(section(sectionId), "distanceDisabled", false);
    }

    public static String getGbsettingsSectionGeojsonurl(String sectionId) {
        return getString(section(sectionId), "geojsonUrl", "");
    }

    public static String getGbsettingsSectionsDefaultpiniconImageurl(String sectionId) {
        // The two pin getters read imageUrl and color from the same defaultPinIcon object, each on
        // its own, giving "" or transparent when absent.
        return getString(section(sectionId).path("defaultPinIcon"), "imageUrl", "");
    }

    public static int getGbsettingsSectionsDefaultpiniconcolor(String sectionId) {
        return getColor(section(sectionId).path("defaultPinIcon"), "color", 0);
    }

    /**
     * Title of the mail button
     */
    public static String getGbsettingsSectionsSendMail(String sectionId) {
        // When the key is absent the title comes from Languages and follows the app's language; a
        // value in the file is used exactly as written.
        return getString(section(sectionId), "sendMail", Languages.getMapGrenadineSendMail());
    }

    /* Plugin */

    public static boolean getGBSettingsSectionsDisablebackgroundjavascript(String sectionId) {
        // The plugin flags default to false, which leaves background JavaScript, the custom
        // browser and zoom at their off state for the flag.
        return getBool(section(sectionId), "disableBackgroundJavascript", false);
    }

    public static boolean getGbsettingsSectionsDisablecustombrowser(String sectionId) {
        return getBool(section(sectionId), "disableCustomBrowser", false);
    }

    public static boolean getGbsettingsSectionsWebviewzoomenabled(String sectionId) {
        return getBool(section(sectionId), "webviewZoomEnabled", false);
    }

    /* Categories (subsections band) */

    public static int getGbsettingsSectionsCategoriesPagerBackgroundcolor(String sectionId) {
        // Each categories style (pager, dropdown, tags, iconCircle, labels, filtersBand) has its
        // own object under section.categories, and a style without an object gives transparent.
        return getColor(categories(sectionId).path("pager"), "backgroundColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesDropdownBackgroundcolor(String sectionId) {
        return getColor(categories(sectionId).path("dropdown"), "backgroundColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesTagsBackgroundcolor(String sectionId) {
        return getColor(categories(sectionId).path("tags"), "backgroundColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesIconcircleBackgroundcolor(String sectionId) {
        return getColor(categories(sectionId).path("iconCircle"), "backgroundColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesLabelsBackgroundcolor(String sectionId) {
        return getColor(categories(sectionId).path("labels"), "backgroundColor", 0);
    }

    public static GBSettingsShape getGbsettingsSectionsCategoriesLabelsShape(String sectionId) {
        return new GBSettingsShape(getObject(categories(sectionId).path("labels"), "shape"));
    }

    public static GBSettingsFont getGbsettingsSectionsCategoriesLabelsCellTitleFont(String sectionId) {
        // The settings of a single cell sit one level deeper, under the style's "cell" object.
        return font(path(categories(sectionId), "labels", "cell"), "titleFont");
    }

    public static int getGbsettingsSectionsCategoriesLabelsCellSelectedTitleColor(String sectionId) {
        return getColor(path(categories(sectionId), "labels", "cell"), "selectedTitleColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesLabelsCellSelectedBorderColor(String sectionId) {
        return getColor(path(categories(sectionId), "labels", "cell"), "selectedBorderColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesFiltersbandBackgroundColor(String sectionId) {
        return getColor(categories(sectionId).path("filtersBand"), "backgroundColor", 0);
    }

    public static GBSettingsShape getGbsettingsSectionsCategoriesFiltersbandShape(String sectionId) {
        return new GBSettingsShape(getObject(categories(sectionId).path("filtersBand"), "shape"));
    }

    public static GBSettingsShadow getGbsettingsSectionsCategoriesFiltersbandShadow(String sectionId) {
        // GBSettingsShadow receives null when the filters band gives no shadow.
        return new GBSettingsShadow(getObject(categories(sectionId).path("filtersBand"), "shadow"));
    }

    public static GBSettingsFont getGbsettingsSectionsCategoriesFiltersbandCellTitlefont(String sectionId) {
        return font(path(categories(sectionId), "filtersBand", "cell"), "titleFont");
    }

    public static int getGbsettingsSectionsCategoriesFiltersbandCellBackgroundColor(String sectionId) {
        return getColor(path(categories(sectionId), "filtersBand", "cell"), "backgroundColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesFiltersbandCellBordercolor(String sectionId) {
        return getColor(path(categories(sectionId), "filtersBand", "cell"), "borderColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesFiltersbandCellSelectedbackgroundColor(String sectionId) {
        return getColor(path(categories(sectionId), "filtersBand", "cell"), "selectedBackgroundColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesFiltersbandCellSelectedbordercolor(String sectionId) {
        return getColor(path(categories(sectionId), "filtersBand", "cell"), "selectedBorderColor", 0);
    }

    public static int getGbsettingsSectionsCategoriesFiltersbandCellSelectedtitlecolor(String sectionId) {
        return getColor(path(categories(sectionId), "filtersBand", "cell"), "selectedTitleColor", 0);
    }

    /* Forms: the look of the fields, then each field (gbsettings.sections.<id>.fields.<fieldId>) */

    /**
     * Look of the checkbox and radio fields
     */
    public static JsonNode getGbsettingsSectionsCheckbox(String sectionId) {
        // The raw node is returned, null when absent, and the caller reads the checkbox keys
        // itself.
        return getObject(section(sectionId), "checkbox");
    }

    public static GBSettingsField getGbsettingsSectionsField(String sectionId) {
        // The field and dropdown looks share GBSettingsField, each built from its own key and
        // given null when absent.
        return new GBSettingsField(getObject(section(sectionId), "field"));
    }

    public static GBSettingsField getGbsettingsSectionsDropdown(String sectionId) {
        return new GBSettingsField(getObject(section(sectionId), "dropdown"));
    }

    /**
     * The ids of the form's fields, in order
     */
    public static List<String> getGbsettingsSectionsFieldsorder(String sectionId) {
        // Each id names an entry under section.fields, which the fieldId getters below read.
        return getArrayStringValuesFromJson(section(sectionId), "fieldsOrder");
    }

    /**
     * Kind of field: "checkbox", "radio" or "address"
     */
    public static String getGbsettingsSectionsFieldsType(String sectionId, String fieldId) {
        return getString(field(sectionId, fieldId), "type", "");
    }

    public static boolean getGbsettingsSectionsFieldsRequired(String sectionId, String fieldId) {
        return getBool(field(sectionId, fieldId), "required", false);
    }

    /**
     * The field's title, marked with " *" when the field is required
     */
    public static String getGbsettingsSectionsFieldsTitle(String sectionId, String fieldId, boolean isRequired) {
        // isRequired comes from the caller, not from the field's own required key read above.
        return requiredMark(getString(field(sectionId, fieldId), "title", ""), isRequired);
    }

    public static String getGbsettingsSectionsFieldsInstructions(String sectionId, String fieldId) {
        return getString(field(sectionId, fieldId), "instructions", "");
    }

    public static List<String> getGbsettingsSectionsFieldsChoices(String sectionId, String fieldId) {
        return getArrayStringValuesFromJson(field(sectionId, fieldId), "choices");
    }

    /**
     * Index of the choice selected at first, -1 for none
     */
    public static int getGbsettingsSectionsFieldsDefaultchoice(String sectionId, String fieldId) {
        // When defaultChoice holds an array, the multi-choice form read below, asInt also gives
        // -1, so a single-choice reader sees no selection.
        return getInt(field(sectionId, fieldId), "defaultChoice", -1);
    }

    /**
     * "1" for each choice checked at first, "0" for the others (in the order of the choices)
     */
    public static List<String> getGbsettingsSectionsFieldsDefaultchoiceAsArray(String sectionId, String fieldId) {
        // Reads the same key as a list. With choices A, B and C, ["0", "1", "1"] checks B and C at
        // first. A single number here yields an empty list, because iterating a value node yields
        // nothing.
        return getArrayStringValuesFromJson(field(sectionId, fieldId), "defaultChoice");
    }

    public static boolean getGbsettingsSectionsFieldsRandomchoices(String sectionId, String fieldId) {
        return getBool(field(sectionId, fieldId), "randomChoices", false);
    }

    public static String getGbsettingsSectionsFieldsPlaceholderaddress(String sectionId, String fieldId, boolean isRequired) {
        return requiredMark(getString(field(sectionId, fieldId), "placeholderAddress", ""), isRequired);
    }

    public static String getGbsettingsSectionsFieldsPlaceholderaddress2(String sectionId, String fieldId) {
        return getString(field(sectionId, fieldId), "placeholderAddress2", "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholdercity(String sectionId, String fieldId, boolean isRequired) {
        return requiredMark(getString(field(sectionId, fieldId), "placeholderCity", ""), isRequired);
    }

    public static String getGbsettingsSectionsFieldsPlaceholderstate(String sectionId, String fieldId) {
        return getString(field(sectionId, fieldId), "placeholderState", "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderzipcode(String sectionId, String fieldId, boolean isRequired) {
        return requiredMark(getString(field(sectionId, fieldId), "placeholderZipCode", ""), isRequired);
    }

    /**
     * ISO code of the country selected at first
     */
    public static String getGbsettingsSectionsFieldsDefaultcountry(String sectionId, String fieldId) {
        // "" when absent, which leaves the choice of an initial country to the caller.
        return getString(field(sectionId, fieldId), "defaultCountry", "");
    }

    public static boolean getGbsettingsSectionsFieldsAutocompletiongeoloc(String sectionId, String fieldId) {
        return getBool(field(sectionId, fieldId), "autocompletionGeoloc", false);
    }

    /* ******************************************* SECTION DETAILS ******************************************* */

    public static SettingsConstants.ContentTemplateType getGbsettingsSectionDetailContenttemplate(String sectionId) {
        return getEnum(detail(sectionId), "contentTemplate", SettingsConstants.ContentTemplateType.UNKNOWN);
    }

    /**
     * CSS added to the detail pages, null when there is none
     */
    public static String getGbsettingsSectionDetailCustomcss(String sectionId) {
        // The null default passes straight through getString, so a caller can tell no CSS from an
        // empty one.
        return getString(detail(sectionId), "customCss", null);
    }

    public static GBSettingsFont getGbsettingsSectionDetailTitlefont(String sectionId) {
        // Detail fonts come from section.detail and are separate from the section's list fonts
        // above.
        return font(detail(sectionId), "titleFont");
    }

    public static GBSettingsFont getGbsettingsSectionDetailSubtitlefont(String sectionId) {
        return font(detail(sectionId), "subtitleFont");
    }

    public static GBSettingsFont getGbsettingsSectionsDetailTextfont(String sectionId) {
        return font(detail(sectionId), "textFont");
    }

    public static int getGbsettingsSectionDetailBordercolor(String sectionId) {
        return getColor(detail(sectionId), "borderColor", 0);
    }

    public static int getGbsettingsSectionDetailLinkcolor(String sectionId) {
        return getColor(detail(sectionId), "linkColor", 0);
    }

    public static int getGbsettingsSectionDetailListbackgroundcolor(String sectionId) {
        return getColor(detail(sectionId), "listBackgroundColor", 0);
    }

    public static float getGbsettingsSectionDetailListbackgroundopacity(String sectionId) {
        // The default 1 is fully opaque, as for the list's opacity.
        return getFloat(detail(sectionId), "listBackgroundOpacity", 1f);
    }

    /**
     * The details' shadow, the section's when the details have none
     */
    public static GBSettingsShadow getGbsettingsSectionsDetailShadowWithFallback(String sectionId) {
        JsonNode shadow = getObject(detail(sectionId), "shadow");
        // When neither the details nor the section has a shadow, GBSettingsShadow receives null.
        return new GBSettingsShadow(shadow != null ? shadow : getObject(section(sectionId), "shadow"));
    }

    public static boolean getGbsettingsSectionDetailDisableDiaporama(String sectionId) {
        return getBool(detail(sectionId), "disableDiaporama", false);
    }

    public static boolean getGbsettingsSectionDetailShowThumb(String sectionId) {
        return getBool(detail(sectionId), "showThumb", false);
    }

    public static boolean getGbsettingsSectionDetailShowBackgroundThumb(String sectionId) {
        return getBool(detail(sectionId), "showBackgroundThumb", false);
    }

    public static boolean getGbsettingsSectionDetailShownavbartitle(String sectionId) {
        return getBool(detail(sectionId), "showNavbarTitle", false);
    }

    public static boolean getGbsettingsSectionsDetailTextselectionenabled(String sectionId) {
        return getBool(detail(sectionId), "textSelectionEnabled", false);
    }

    public static boolean getGbsettingsSectionsDetailShowauthor(String sectionId) {
        return getBool(detail(sectionId), "showAuthor", false);
    }

    public static boolean getGbsettingsSectionsDetailAuthorAvatarEnabled(String sectionId) {
        return getBool(detail(sectionId), "authorAvatarEnabled", false);
    }

    public static boolean getGbsettingsSectionsDetailInfosEnabled(String sectionId) {
        // The detail info row lives in detail.infos; without it the row is off and the template is
        // "".
        return getBool(detail(sectionId).path("infos"), "enabled", false);
    }

    public static String getGbsettingsSectionsDetailInfosTemplate(String sectionId) {
        return getString(detail(sectionId).path("infos"), "template", "");
    }

    public static GBSettingsButton getGbsettingsSectionDetailActionbutton(String sectionId) {
        // Each of the three detail buttons is built from its own key and gets null when absent.
        return button(detail(sectionId), "actionButton");
    }

    public static GBSettingsButton getGbsettingsSectionDetailGrenadineActionbutton(String sectionId) {
        return button(detail(sectionId), "grenadineActionButton");
    }

    public static GBSettingsButton getGbsettingsSectionDetailSeeroutebutton(String sectionId) {
        return button(detail(sectionId), "seeRouteButton");
    }

    public static boolean getGbsettingsSectionDetailSeeRouteButtonDisabled(String sectionId) {
        return getBool(detail(sectionId), "seeRouteButtonDisabled", false);
    }

    /**
     * Title of the website button
     */
    public static String getGbsettingsSectionDetailBrowsewebsite(String sectionId) {
        // Like the mail button, the default title comes from Languages when the file gives none.
        return getString(detail(sectionId), "browseWebsite", Languages.getMapGrenadineWebsite());
    }

    /*
     * The detail toolbar's buttons: detail.toolbar.buttons = [{"icon": "iconComments"|"iconShare"|"iconFavoris", "enabled"}]
     */

    public static List<Integer> getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(String sectionId) {
        // With buttons [comments enabled, share disabled, favoris enabled] this gives [0, 2]. The
        // indexes point into the array and are meant for
        // getGbsettingsSectionDetailToolbarButtonType.
        List<Integer> indexes = new ArrayList<>();
        JsonNode buttons = path(detail(sectionId), "toolbar", "buttons");
        for (int i = 0; i < buttons.size(); i++) {
            // A button without an enabled key counts as off.
            if (getBool(buttons.get(i), "enabled", false)) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    public static SettingsConstants.ToolbarButtonType getGbsettingsSectionDetailToolbarButtonType(String sectionId, int index) {
        // An index outside the array reaches a missing node, so "" is passed to getType.
        return SettingsConstants.ToolbarButtonType.getType(getString(path(detail(sectionId), "toolbar", "buttons").path(index), "icon", ""));
    }

    public static boolean getGbsettingsSectionDetailsToolbarButtonEnabled(String sectionId, String icon) {
        // Gives true when any enabled entry carries this icon name; a disabled duplicate earlier
        // in the array does not stop the search. icon must not be null.
        for (JsonNode button : path(detail(sectionId), "toolbar", "buttons")) {
            if (icon.equals(getString(button, "icon", "")) && getBool(button, "enabled", false)) {
                return true;
            }
        }
        return false;
    }

    /* ******************************************* WALKTHROUGH ******************************************* */

    /**
     * The walkthrough's settings, null when it is absent or not enabled
     */
    public static JsonNode getGbsettingsWalkthroughNode() {
        // walkthrough() is a missing node when the key is absent, so getBool gives false and this
        // returns null. The other walkthrough getters read the object whether or not it is
        // enabled.
        return getBool(walkthrough(), "enabled", false) ? walkthrough() : null;
    }

    public static List<String> getGbsettingsWalkthroughStepsorder() {
        // Step ids in display order, each looked up under walkthrough.steps by
        // getGbsettingsWalkthroughSteps.
        return getArrayStringValuesFromJson(walkthrough(), "stepsOrder");
    }

    public static GBSettingsWalkthroughStep getGbsettingsWalkthroughSteps(String stepId) {
        // An unknown step id gives null to the new GBSettingsWalkthroughStep.
        return new GBSettingsWalkthroughStep(getObject(walkthrough().path("steps"), stepId));
    }

    public static SettingsConstants.WalkthoughTemplateType getGbsettingsWalkthroughTemplate() {
        // Absent or unknown values give IMMERSIVE.
        return getEnum(walkthrough(), "template", SettingsConstants.WalkthoughTemplateType.IMMERSIVE);
    }

    public static String getGbsettingsWalkthroughTitle() {
        return getString(walkthrough(), "title", "");
    }

    public static String getGbsettingsWalkthroughLogoImageurl() {
        return getString(walkthrough().path("logo"), "imageUrl", "");
    }

    public static GBSettingsBackground getGbsettingsWalkthroughBackground() {
        return new GBSettingsBackground(getObject(walkthrough(), "background"));
    }

    public static SettingsConstants.WalkthroughContentAlign getGbsettingsWalkthroughContentalign() {
        // The raw text, or "" when absent, is passed to getType.
        return SettingsConstants.WalkthroughContentAlign.getType(getString(walkthrough(), "contentAlign", ""));
    }

    public static GBSettingsFont getGbsettingsWalkthroughTitlefont() {
        return font(walkthrough(), "titleFont");
    }

    public static GBSettingsFont getGbsettingsWalkthroughSteptitlefont() {
        return font(walkthrough(), "stepTitleFont");
    }

    public static GBSettingsFont getGbsettingsWalkthroughStepdescriptionfont() {
        return font(walkthrough(), "stepDescriptionFont");
    }

    public static boolean getGbsettingsWalkthroughSkipbuttonenabled() {
        return getBool(walkthrough(), "skipButtonEnabled", false);
    }

    public static GBSettingsButton getGbsettingsWalkthroughSkipbutton() {
        return button(walkthrough(), "skipButton");
    }

    public static GBSettingsButton getGbsettingsWalkthroughNextbutton() {
        return button(walkthrough(), "nextButton");
    }

    public static GBSettingsEffectImage getGbsettingsWalkthroughEffectimage() {
        return new GBSettingsEffectImage(getObject(walkthrough(), "effectImage"));
    }

    public static int getGbsettingsWalkthroughPagerOncolor() {
        // Defaults to opaque white, unlike the transparent default of the other color getters.
        return getColor(walkthrough().path("pager"), "onColor", Color.WHITE);
    }
}

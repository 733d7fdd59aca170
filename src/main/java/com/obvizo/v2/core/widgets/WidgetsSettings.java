/*
 * Reads each widget's settings from the settings tree under gbsettings.widgets.<widgetId>. Every
 * getter walks the tree again through widget() and reads one key, passing the default it should
 * fall back to. Nested groups (margin, padding, header, infosTop, immersiveCard, playIcon,
 * pauseIcon, pager, buttonLink) are reached with more path() steps. Dimensions go through
 * dimension(), which turns dp into pixels when asked. Fonts, borders, shapes, shadows, gradients,
 * effects, buttons and links wrap the sub-object under their key in their settings model.
 */
package com.obvizo.v2.core.widgets;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsEffectImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The settings of the home page's widgets: gbsettings.widgets.&lt;widgetId&gt;, read on every call
 */
public class WidgetsSettings {

    /**
     * Jackson's path() returns a missing node rather than null, so these chains need no null
     * checks; a null widget id is looked up as the empty key.
     */
    private static JsonNode widget(String widgetId) {
        return Settings.getObject().path("gbsettings").path("widgets").path(widgetId == null ? "" : widgetId);
    }

    /**
     * Reads the key as an int in dp with 0 as the default and converts it with the app context
     * only when inPixels is true; for example, cellSpacing 8 with inPixels false returns 8.
     */
    private static int dimension(JsonNode node, String key, boolean inPixels) {
        int dp = Settings.getInt(node, key, 0);
        return inPixels ? GBUiUtils.INSTANCE.convertDpToPixel(dp, GBApplication.getAppContext()) : dp;
    }

    /**
     * Passes the sub-object straight to GBSettingsFont, with no null check like the one in
     * getGbsettingsWidgetsThumbBackground.
     */
    private static GBSettingsFont font(JsonNode node, String key) {
        return new GBSettingsFont(Settings.getObject(node, key));
    }

    /**
     * The id of the section whose items the widget shows
     */
    public static String getGbsettingsWidgetsSectionid(String widgetId) {
        // Defaults to an empty string when the widget names no section.
        return Settings.getString(widget(widgetId), "sectionId", "");
    }

    /**
     * The kind of widget ("article_visual_cards", "map_immersive_card_banner", "about_text"...)
     */
    public static String getGbsettingsWidgetsType(String widgetId) {
        return Settings.getString(widget(widgetId), "type", "");
    }

    /**
     * How many of its source section's items the widget shows
     */
    public static int getGbsettingsWidgetsNbitems(String widgetId) {
        // Defaults to 5 when the widget does not set nbItems.
        return Settings.getInt(widget(widgetId), "nbItems", 5);
    }

    public static boolean getGbsettingsWidgetsIsrtl(String widgetId) {
        // The app-wide direction is the default, so a widget follows it unless it sets isRtl
        // itself.
        return Settings.getBool(widget(widgetId), "isRtl", Settings.getGbsettingsIsrtl());
    }

    /**
     * Margins around the widget, given in dp in the file, in pixels when asked
     */
    public static GBMargin getGbsettingsWidgetsMargin(String widgetId, boolean inPixels) {
        // A GBMargin is built even when the margin object is missing; each side is read through
        // dimension() with 0 as the default, for example margin {"left": 4} with inPixels false
        // gives 4, 0, 0, 0.
        JsonNode margin = widget(widgetId).path("margin");
        return new GBMargin(dimension(margin, "left", inPixels), dimension(margin, "top", inPixels),
                dimension(margin, "right", inPixels), dimension(margin, "bottom", inPixels));
    }

    /**
     * Paddings inside the widget, given in dp in the file, in pixels when asked
     */
    public static GBSettingsPadding getGbsettingsWidgetsPadding(String widgetId, boolean inPixels) {
        // Read like the margins but under padding, so a GBSettingsPadding is always returned.
        JsonNode padding = widget(widgetId).path("padding");
        return new GBSettingsPadding(dimension(padding, "left", inPixels), dimension(padding, "top", inPixels),
                dimension(padding, "right", inPixels), dimension(padding, "bottom", inPixels));
    }

    /**
     * Space between two cells, given in dp in the file, in pixels when asked
     */
    public static int getGbsettingsWidgetsCellspacing(String widgetId, boolean inPixels) {
        // Read at the widget's top level; GrenadineWidgetUIParams asks for it in pixels.
        return dimension(widget(widgetId), "cellSpacing", inPixels);
    }

    /**
     * Padding inside a cell, given in dp in the file, in pixels when asked
     */
    public static int getGbsettingsWidgetsCellpadding(String widgetId, boolean inPixels) {
        return dimension(widget(widgetId), "cellPadding", inPixels);
    }

    /* Look of the widget and its cells */

    public static GBSettingsShape getGbsettingsWidgetsShape(String widgetId) {
        // One shape key serves both the background and the thumbnail shape in
        // GrenadineWidgetUIParams.
        return new GBSettingsShape(Settings.getObject(widget(widgetId), "shape"));
    }

    public static GBSettingsShadow getGbsettingsWidgetsShadow(String widgetId) {
        return new GBSettingsShadow(Settings.getObject(widget(widgetId), "shadow"));
    }

    public static GBSettingsBorder getGbsettingsWidgetsBorder(String widgetId) {
        return new GBSettingsBorder(Settings.getObject(widget(widgetId), "border"));
    }

    public static boolean getGbsettingsWidgetsShapeOnWidget(String widgetId) {
        // Like the other shape and shadow flags here, false is the default.
        return Settings.getBool(widget(widgetId), "shapeOnWidget", false);
    }

    public static boolean getGbsettingsWidgetsShadowOnWidget(String widgetId) {
        return Settings.getBool(widget(widgetId), "shadowOnWidget", false);
    }

    public static GBSettingsBorder getGbsettingsWidgetsCellBorder(String widgetId) {
        return new GBSettingsBorder(Settings.getObject(widget(widgetId), "cellBorder"));
    }

    public static boolean getGbsettingsWidgetsShapeOnCell(String widgetId) {
        return Settings.getBool(widget(widgetId), "shapeOnCell", false);
    }

    public static boolean getGbsettingsWidgetsShadowOnCell(String widgetId) {
        return Settings.getBool(widget(widgetId), "shadowOnCell", false);
    }

    public static boolean getGbsettingsWidgetsShadowOnThumb(String widgetId) {
        return Settings.getBool(widget(widgetId), "shadowOnThumb", false);
    }

    public static int getGbsettingsWidgetsWidgetbackgroundcolor(String widgetId) {
        // The default is 0; WidgetCommonBaseUIParameters stores the value as is.
        return Settings.getColor(widget(widgetId), "widgetBackgroundColor", 0);
    }

    public static GBSettingsGradient getGbsettingsWidgetsWidgetbackgroundgradient(String widgetId) {
        return new GBSettingsGradient(Settings.getObject(widget(widgetId), "widgetBackgroundGradient"));
    }

    public static int getGbsettingsWidgetsCellbackgroundcolor(String widgetId) {
        // The default of 0 replaces the section's cell color in WidgetCommonBaseUIParameters when
        // the widget sets none.
        return Settings.getColor(widget(widgetId), "cellBackgroundColor", 0);
    }

    /**
     * Background shown in place of a missing thumbnail, null when the widget has none
     */
    public static GBSettingsBackground getGbsettingsWidgetsThumbBackground(String widgetId) {
        JsonNode background = Settings.getObject(widget(widgetId), "thumbBackground");
        return background != null ? new GBSettingsBackground(background) : null;
    }

    public static int getGbsettingsWidgetsPagerOnColor(String widgetId) {
        // The pager's onColor defaults to white.
        return Settings.getColor(widget(widgetId).path("pager"), "onColor", Color.WHITE);
    }

    /* Header (title and "see all" above the widget) */

    public static boolean getGbsettingsWidgetsHeaderEnabled(String widgetId) {
        // The default is false, so WidgetLoader adds a header row only for widgets whose
        // header.enabled is true and that have rows.
        return Settings.getBool(widget(widgetId).path("header"), "enabled", false);
    }

    public static String getGbsettingsWidgetsHeaderTitle(String widgetId) {
        // An empty title by default; an enabled header is added even without a title.
        return Settings.getString(widget(widgetId).path("header"), "title", "");
    }

    public static boolean getGbsettingsWidgetsHeaderMoreButtonDisplay(String widgetId) {
        return Settings.getBool(widget(widgetId).path("header"), "moreButtonDisplay", false);
    }

    public static GBSettingsFont getGbsettingsWidgetsHeaderMoreButtonTitleFont(String widgetId) {
        return font(widget(widgetId).path("header"), "moreButtonTitleFont");
    }

    public static GBSettingsBorder getGbsettingsWidgetsHeaderBorder(String widgetId) {
        return new GBSettingsBorder(Settings.getObject(widget(widgetId).path("header"), "border"));
    }

    /**
     * Header paddings, given in dp in the file, in pixels when asked
     */
    public static GBSettingsPadding getGbsettingsWidgetsHeaderPadding(String widgetId, boolean inPixels) {
        // The same four sides as the widget padding, read from header.padding instead.
        JsonNode padding = widget(widgetId).path("header").path("padding");
        return new GBSettingsPadding(dimension(padding, "left", inPixels), dimension(padding, "top", inPixels),
                dimension(padding, "right", inPixels), dimension(padding, "bottom", inPixels));
    }

    public static boolean getGbsettingsWidgetsShapeOnHeader(String widgetId) {
        // Read at the widget's top level, not from the header object like the other header
        // settings.
        return Settings.getBool(widget(widgetId), "shapeOnHeader", false);
    }

    public static boolean getGbsettingsWidgetsShadowOnHeader(String widgetId) {
        return Settings.getBool(widget(widgetId), "shadowOnHeader", false);
    }

    /* What the cells show */

    public static GBSettingsFont getGbsettingsWidgetsInfosfont(String widgetId) {
        return font(widget(widgetId), "infosFont");
    }

    public static GBSettingsFont getGbsettingsWidgetsAuthorfont(String widgetId) {
        return font(widget(widgetId), "authorFont");
    }

    public static GBSettingsFont getGbsettingsWidgetsTimerfont(String widgetId) {
        return font(widget(widgetId), "timerFont");
    }

    public static int getGbsettingsWidgetsActioniconColor(String widgetId) {
        // Action icon colors default to 0.
        return Settings.getColor(widget(widgetId), "actionIconColor", 0);
    }

    public static int getGbsettingsWidgetsActioniconSelectedcolor(String widgetId) {
        return Settings.getColor(widget(widgetId), "actionIconSelectedColor", 0);
    }

    public static boolean getGbsettingsWidgetsAuthoravatarenabled(String widgetId) {
        return Settings.getBool(widget(widgetId), "authorAvatarEnabled", false);
    }

    public static boolean getGbsettingsWidgetsShowAuthor(String widgetId) {
        return Settings.getBool(widget(widgetId), "showAuthor", false);
    }

    public static boolean getGbsettingsWidgetsShowToolbar(String widgetId) {
        return Settings.getBool(widget(widgetId), "showToolbar", false);
    }

    public static boolean getGbsettingsWidgetsShowAddress(String widgetId) {
        return Settings.getBool(widget(widgetId), "showAddress", false);
    }

    public static boolean getGbsettingsWidgetsInfostopEnabled(String widgetId) {
        return Settings.getBool(widget(widgetId).path("infosTop"), "enabled", false);
    }

    public static String getGbsettingsWidgetsInfostopTemplate(String widgetId) {
        return Settings.getString(widget(widgetId).path("infosTop"), "template", "");
    }

    public static boolean getGbsettingsWidgetsInfosbottomEnabled(String widgetId) {
        return Settings.getBool(widget(widgetId).path("infosBottom"), "enabled", false);
    }

    public static String getGbsettingsWidgetsInfosbottomTemplate(String widgetId) {
        return Settings.getString(widget(widgetId).path("infosBottom"), "template", "");
    }

    public static boolean getGbsettingsWidgetsInfosbottom1Enabled(String widgetId) {
        // Reads the same infosBottom keys as getGbsettingsWidgetsInfosbottomEnabled, so both names
        // give one value; infosBottom2 has its own object.
        return getGbsettingsWidgetsInfosbottomEnabled(widgetId);
    }

    public static String getGbsettingsWidgetsInfosbottom1Template(String widgetId) {
        return getGbsettingsWidgetsInfosbottomTemplate(widgetId);
    }

    public static boolean getGbsettingsWidgetsInfosbottom2Enabled(String widgetId) {
        return Settings.getBool(widget(widgetId).path("infosBottom2"), "enabled", false);
    }

    public static String getGbsettingsWidgetsInfosbottom2Template(String widgetId) {
        return Settings.getString(widget(widgetId).path("infosBottom2"), "template", "");
    }

    public static boolean getGbsettingsWidgetsInfosEnabled(String widgetId) {
        // The infos group is a third object, separate from infosTop and infosBottom.
        return Settings.getBool(widget(widgetId).path("infos"), "enabled", false);
    }

    public static String getGbsettingsWidgetsInfosTemplate(String widgetId) {
        return Settings.getString(widget(widgetId).path("infos"), "template", "");
    }

    /* Immersive cards */

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardTitlefont(String widgetId) {
        // Immersive card settings come from the immersiveCard object, apart from the same-named
        // keys at the widget's top level (infosFont, authorFont, actionIconColor).
        return font(widget(widgetId).path("immersiveCard"), "titleFont");
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardSubtitlefont(String widgetId) {
        return font(widget(widgetId).path("immersiveCard"), "subtitleFont");
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardTextfont(String widgetId) {
        return font(widget(widgetId).path("immersiveCard"), "textFont");
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardInfosfont(String widgetId) {
        return font(widget(widgetId).path("immersiveCard"), "infosFont");
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardAuthorfont(String widgetId) {
        return font(widget(widgetId).path("immersiveCard"), "authorFont");
    }

    public static int getGbsettingsWidgetsImmersivecardActioniconColor(String widgetId) {
        return Settings.getColor(widget(widgetId).path("immersiveCard"), "actionIconColor", 0);
    }

    public static int getGbsettingsWidgetsImmersivecardActioniconSelectedcolor(String widgetId) {
        return Settings.getColor(widget(widgetId).path("immersiveCard"), "actionIconSelectedColor", 0);
    }

    public static GBSettingsEffectImage getGbsettingsWidgetsImmersivecardEffectimage(String widgetId) {
        // Read from immersiveCard.effectImage and wrapped like the fonts.
        return new GBSettingsEffectImage(Settings.getObject(widget(widgetId).path("immersiveCard"), "effectImage"));
    }

    /* Play / pause icons of podcasts and videos */

    public static boolean getGbsettingsWidgetsShowplayicon(String widgetId) {
        return Settings.getBool(widget(widgetId), "showPlayIcon", false);
    }

    public static boolean getGbsettingsWidgetsShowduration(String widgetId) {
        return Settings.getBool(widget(widgetId), "showDuration", false);
    }

    public static int getGbsettingsWidgetsPlayiconColor(String widgetId) {
        // Play icon colors come from the playIcon object and default to 0; the pause icon reads
        // the same keys from pauseIcon.
        return Settings.getColor(widget(widgetId).path("playIcon"), "color", 0);
    }

    public static int getGbsettingsWidgetsPlayiconBackgroundcolor(String widgetId) {
        return Settings.getColor(widget(widgetId).path("playIcon"), "backgroundColor", 0);
    }

    /**
     * Background of the play icon (a GBSettingsBackground node), null when absent
     */
    public static JsonNode getGbsettingsWidgetsPlayiconBackgroundNode(String widgetId) {
        // Hands back the raw node, not a model, so the caller builds the background itself.
        return Settings.getObject(widget(widgetId).path("playIcon"), "background");
    }

    public static int getGbsettingsWidgetsPauseiconColor(String widgetId) {
        return Settings.getColor(widget(widgetId).path("pauseIcon"), "color", 0);
    }

    public static int getGbsettingsWidgetsPauseiconBackgroundcolor(String widgetId) {
        return Settings.getColor(widget(widgetId).path("pauseIcon"), "backgroundColor", 0);
    }

    /* About widget */

    public static SettingsConstants.HorizontalAlign getGbsettingsWidgetsHorizontalalign(String widgetId) {
        // LEFT is the default.
        return Settings.getEnum(widget(widgetId), "horizontalAlign", SettingsConstants.HorizontalAlign.LEFT);
    }

    public static String getGbsettingsWidgetsMaintitle(String widgetId) {
        return Settings.getString(widget(widgetId), "mainTitle", "");
    }

    /**
     * The widget's HTML text
     */
    public static String getGbsettingsWidgetsText(String widgetId) {
        return Settings.getString(widget(widgetId), "text", "");
    }

    public static int getGbsettingsWidgetsLinkColor(String widgetId) {
        // Links default to black.
        return Settings.getColor(widget(widgetId), "linkColor", Color.BLACK);
    }

    public static boolean getGbsettingsWidgetsButtonenabled(String widgetId) {
        // buttonEnabled and button are separate keys, so the button's look is read whether or not
        // the button is enabled.
        return Settings.getBool(widget(widgetId), "buttonEnabled", false);
    }

    public static GBSettingsButton getGbsettingsWidgetsButton(String widgetId) {
        return new GBSettingsButton(Settings.getObject(widget(widgetId), "button"));
    }

    public static String getGbsettingsWidgetsButtontitle(String widgetId) {
        // The title is its own top-level key, not part of the button object.
        return Settings.getString(widget(widgetId), "buttonTitle", "");
    }

    public static GBLinkNavigation getGbsettingsWidgetsButtonlinkLink(String widgetId) {
        // Read from buttonLink.link, one level deeper than the other button keys.
        return new GBLinkNavigation(Settings.getObject(widget(widgetId).path("buttonLink"), "link"));
    }
}

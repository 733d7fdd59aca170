/*
 * Reads one feed object into final fields at construction and keeps the raw node as well.
 * Subclasses call this constructor, then parse their own keys with the shared text and date
 * helpers. The thumbnail getters choose a size by screen density and fall back to smaller sizes.
 * replaceTagsInString fills a template with the item's values, and subclasses add their own tags
 * after it.
 */
package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.GBApplication;

import org.apache.commons.lang3.time.DurationFormatUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An item of a section feed, read from one object of the backend's JSON (see DataManager for the format).
 * The "type" field picks the subclass; missing texts read as "".
 */
public class GBItem {

    /**
     * Kept as given; getJson returns this same node.
     */
    private final JsonNode mJson;
    private final String mId;
    private final String mTitle;
    private final String mAuthor;
    private final String mAuthorAvatarUrl;
    private final String mUrl;
    private final String mContent;
    private final Date mDate;
    private final String mThumbnail;
    private final String mLargeThumbnail;
    private final String mXLargeThumbnail;
    private final String mOriginalThumbnail;
    private final boolean mCommentsEnabled;
    private final int mNbComments;
    private final String mCommentsUrl;
    private final String mCommentsPostUrl;
    private final String mDisqusUrl;
    private final String mDisqusIdentifier;
    private final boolean mFullVersion;
    private final boolean mAvailableForSubscription;

    public GBItem(JsonNode json) {
        mJson = json;
        mId = text(json, "id");
        mTitle = text(json, "title");
        mAuthor = text(json, "author");
        mAuthorAvatarUrl = text(json, "authorAvatarUrl");
        mUrl = text(json, "url");
        mContent = text(json, "content");
        mDate = date(json, "date");
        mThumbnail = text(json, "thumbnail");
        mLargeThumbnail = text(json, "largeThumbnail");
        mXLargeThumbnail = text(json, "xLargeThumbnail");
        mOriginalThumbnail = text(json, "originalThumbnail");
        mCommentsEnabled = json.path("commentsEnabled").asBoolean(false);
        mNbComments = json.path("nbComments").asInt(0);
        mCommentsUrl = text(json, "commentsUrl");
        mCommentsPostUrl = text(json, "commentsPostUrl");
        mDisqusUrl = text(json, "disqusUrl");
        mDisqusIdentifier = text(json, "disqusIdentifier");
        // Unlike the other flags this defaults to true, so an item without the key counts as the
        // full version.
        mFullVersion = json.path("fullVersion").asBoolean(true);
        mAvailableForSubscription = json.path("availableForSubscription").asBoolean(false);
    }

    /**
     * path never returns null, because a missing key gives a missing node, and asText("") turns
     * missing or null nodes into "". So every text field here is non-null.
     */
    static String text(JsonNode json, String key) {
        return json.path(key).asText("");
    }

    /** Dates come as ISO 8601 texts, e.g. "2024-05-01T10:00:00Z" or "2024-05-01T12:00:00+02:00". */
    static Date date(JsonNode json, String key) {
        // Rewrites the time zone into the +hhmm form that SimpleDateFormat's Z expects:
        // "2024-05-01T12:00:00+02:00" becomes "...+0200", and a trailing Z becomes +0000. A value
        // with fractional seconds does not match the pattern and yields null.
        String value = text(json, key).replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            // Empty text gives null without parsing. A new SimpleDateFormat is made on each call
            // so that no instance of that class is shared. Locale.US keeps parsing the same
            // whatever the device language.
            return value.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    static String formatDate(Date date) {
        // Formats the date only, with no time, in the medium style of the device locale. A null
        // date gives "", so a template never shows "null".
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    /** A length in seconds as shown, e.g. "3:05". */
    static String formatLength(int seconds) {
        // The value is converted to milliseconds as a long, so large inputs do not overflow int.
        // Hours appear only from 3600 s: 185 gives "3:05" and 3725 gives "1:02:05".
        return DurationFormatUtils.formatDuration(seconds * 1000L, seconds >= 3600 ? "H:mm:ss" : "m:ss");
    }

    /** The JSON object the item was read from (kept with the favorites). */
    public JsonNode getJson() {
        return mJson;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getAuthorAvatarUrl() {
        return mAuthorAvatarUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getContent() {
        return mContent;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getOriginalThumbnail() {
        return mOriginalThumbnail;
    }

    /** The large thumbnail, or the extra-large one on screens denser than xhdpi. */
    public String getLargeThumbnailByDensity() {
        // On a screen denser than 2 the extra-large thumbnail is tried first, then large, then the
        // plain one. For example, at density 3 with no extra-large url the large one is returned;
        // "" is returned when all are empty.
        return firstValid(isHighDensity() ? mXLargeThumbnail : mLargeThumbnail, mLargeThumbnail, mThumbnail);
    }

    /** The extra-large thumbnail, or the original one on screens denser than xhdpi. */
    public String getXLargeThumbnailByDensity() {
        // Same chain one size up: at density 3 the order is original, extra-large, large, plain;
        // at density 2 it starts at extra-large.
        return firstValid(isHighDensity() ? mOriginalThumbnail : mXLargeThumbnail, mXLargeThumbnail, mLargeThumbnail, mThumbnail);
    }

    private static boolean isHighDensity() {
        // Density 2 is xhdpi, so only denser screens such as 3.0 count; exactly 2.0 does not.
        return GBApplication.getAppResources().getDisplayMetrics().density > 2;
    }

    private static String firstValid(String... urls) {
        for (String url : urls) {
            // Relies on the text helper never returning null; a null argument here would throw.
            if (!url.isEmpty()) {
                return url;
            }
        }
        return "";
    }

    public boolean isCommentsEnabled() {
        return mCommentsEnabled;
    }

    public int getNbComments() {
        return mNbComments;
    }

    public String getCommentsUrl() {
        return mCommentsUrl;
    }

    public String getCommentsPostUrl() {
        return mCommentsPostUrl;
    }

    public String getDisqusUrl() {
        return mDisqusUrl;
    }

    public String getDisqusIdentifier() {
        return mDisqusIdentifier;
    }

    public boolean isFullVersion() {
        return mFullVersion;
    }

    public boolean isAvailableForSubscription() {
        return mAvailableForSubscription;
    }

    /** Fills a settings template: [TITLE], [AUTHOR], [DATE] and [NBCOMMENTS] become the item's values. */
    public String replaceTagsInString(String template) {
        // A null template gives "", so subclass overrides can keep chaining replace calls on the
        // result.
        if (template == null) {
            return "";
        }
        // String.replace swaps every occurrence as literal text, not as a regex, so a tag used
        // twice is filled twice.
        return template.replace("[TITLE]", mTitle)
                .replace("[AUTHOR]", mAuthor)
                .replace("[DATE]", formatDate(mDate))
                .replace("[NBCOMMENTS]", String.valueOf(mNbComments));
    }
}

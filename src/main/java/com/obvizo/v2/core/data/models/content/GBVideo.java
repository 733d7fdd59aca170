package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;

/** A video ("type": "video"): "length" in seconds. */
public class GBVideo extends GBItem {

    private final int mLength;

    public GBVideo(JsonNode json) {
        super(json);
        mLength = json.path("length").asInt(0);
    }

    /** Length in seconds. */
    public int getLength() {
        return mLength;
    }

    /** The length as shown, e.g. "3:05". */
    public String getDuration() {
        return formatLength(mLength);
    }

    /** Also fills [DURATION]. */
    @Override
    public String replaceTagsInString(String template) {
        return super.replaceTagsInString(template).replace("[DURATION]", getDuration());
    }
}

package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;

/** A podcast episode ("type": "sound"): "length" in seconds; its "url" is the audio file. */
public class GBSound extends GBItem {

    private final int mLength;

    public GBSound(JsonNode json) {
        super(json);
        // A missing or non-numeric "length" reads as 0 seconds, so [DURATION] is still filled in.
        mLength = json.path("length").asInt(0);
    }

    /** Length in seconds. */
    public int getLength() {
        return mLength;
    }

    /** Also fills [DURATION]. */
    @Override
    public String replaceTagsInString(String template) {
        // The base tags are replaced first and [DURATION] after them.
        return super.replaceTagsInString(template).replace("[DURATION]", formatLength(mLength));
    }
}

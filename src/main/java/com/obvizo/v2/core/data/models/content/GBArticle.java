/*
 * An article feed item; all of its fields are read by GBItem.
 */
package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;

/** An article ("type": "article"). */
public class GBArticle extends GBItem {

    public GBArticle(JsonNode json) {
        super(json);
    }
}

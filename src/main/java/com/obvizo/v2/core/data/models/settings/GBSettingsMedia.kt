/*
 * Parses a media setting from an optional JSON node into an image object and a private media type.
 * The no-argument constructor gives an empty image and UNKNOWN.
 */
package com.obvizo.v2.core.data.models.settings

import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.data.Settings

class GBSettingsMedia(node: JsonNode?) {

    enum class MediaType {
        UNKNOWN,
        IMAGE;

        companion object {
            fun getType(value: String): MediaType {
                // Uppercasing with the app locale makes the match case-insensitive, so "image" and
                // "Image" both give IMAGE. Anything else gives UNKNOWN, including the empty string
                // read when "type" is absent.
                return when (value.uppercase(CommonConstants.getAppLocale())) {
                    "IMAGE" -> IMAGE
                    else -> UNKNOWN
                }
            }
        }
    }

    private val JSON_IMAGE = "image"
    private val JSON_TYPE  = "type"

    var image = GBSettingsImage()
        private set

    private var type = MediaType.UNKNOWN

    init {

        node?.let {

            image = GBSettingsImage(Settings.getObject(it, JSON_IMAGE))

            type = MediaType.getType(Settings.getString(it, JSON_TYPE, ""))
        }
    }

    constructor() : this(null)
}

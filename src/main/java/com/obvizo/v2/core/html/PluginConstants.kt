package com.obvizo.v2.core.html

/**
 * Values of the plugin pages' commands
 */
object PluginConstants {

    /** Where obvizo://getmedia takes the media from */
    enum class GBGetMediaSource { GBGetMediaSourceAll, GBGetMediaSourceCamera, GBGetMediaSourceLibrary }

    /** What obvizo://getmedia asks for */
    enum class GBGetMediaType { GBGetMediaTypePhoto, GBGetMediaTypeVideo }

    /** The source parameter of obvizo://getmedia: "camera", "library", else both (the user chooses) */
    fun GBGetMediaSourceWithString(source: String): GBGetMediaSource = when (source) {
        "camera" -> GBGetMediaSource.GBGetMediaSourceCamera
        "library" -> GBGetMediaSource.GBGetMediaSourceLibrary
        else -> GBGetMediaSource.GBGetMediaSourceAll
    }

    /** The type parameter of obvizo://getmedia: "video", else a photo */
    fun GBGetMediaTypeWithString(type: String): GBGetMediaType =
        if (type == "video") GBGetMediaType.GBGetMediaTypeVideo else GBGetMediaType.GBGetMediaTypePhoto
}

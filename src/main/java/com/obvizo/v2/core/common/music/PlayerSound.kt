package com.obvizo.v2.core.common.music

/**
 * A sound of a playlist: its id (the item's), the URL of its audio and its length in milliseconds
 */
data class PlayerSound(val id: String, val url: String, val duration: Long)

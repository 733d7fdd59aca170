package com.obvizo.v2.core.common.music

import com.obvizo.v2.core.data.models.content.GBSound

/**
 * Turns the sounds of a feed into the player's playlist
 */
object GBSoundDataParser {

    fun parseListGBSoundToPlaylist(sounds: List<GBSound>): List<PlayerSound> = sounds.map { parseGBSoundToGBPlayerSound(it) }

    fun parseGBSoundToGBPlayerSound(sound: GBSound): PlayerSound = PlayerSound(sound.id, sound.url, sound.length * 1000L)
}

package com.obvizo.v2.core.common.music

/**
 * The player's status and the id of the sound it is about (null before any sound)
 */
data class PlayerState(val status: PlayerStatus, val playingSoundId: String?)

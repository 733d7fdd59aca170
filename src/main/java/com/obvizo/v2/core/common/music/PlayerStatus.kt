package com.obvizo.v2.core.common.music

/**
 * What the player does: it plays or is paused, loads a sound before it plays it, or is stopped (nothing started, or the
 * sound ended)
 */
enum class PlayerStatus {
    PLAYING, PAUSED, LOADING, STOPPED
}

package com.obvizo.v2.core.common.music

enum class SoundEventType {
    /** The sound was played to its end */
    SOUND_FINISHED
}

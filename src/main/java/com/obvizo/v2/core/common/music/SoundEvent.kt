package com.obvizo.v2.core.common.music

/**
 * Something that happened to the sound played (GBSoundPlayerManager.soundEventDispatcherLiveData)
 */
data class SoundEvent(val eventType: SoundEventType)

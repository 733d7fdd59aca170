package com.obvizo.v2.core.common.music

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.GBApplication

/**
 * The app's sound player, shared by all the screens: it plays the sounds of a playlist one after the other in
 * MusicService, and tells the screens what it plays (the player's state, the position in the sound, the sound's end).
 */
object GBSoundPlayerManager {

    private const val POSITION_UPDATE_DELAY_MS = 1000L

    /**
     * Starts stopped, with no sound.
     */
    private val mPlayerState = MutableLiveData(PlayerState(PlayerStatus.STOPPED, null))
    private val mCurrentSoundPositionMillis = MutableLiveData(0L)
    private val mSoundEvent = MutableLiveData<SoundEvent?>()

    private var mService: MusicService? = null
    private var mSectionId = ""
    private var mPlaylistId: String? = null
    private var mPlaylist: List<PlayerSound> = emptyList()
    /**
     * -1 means no current sound: getOrNull then returns null.
     */
    private var mCurrentIndex = -1
    private var mPlayNextAutomatically = true

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper and reposts itself every second until onPlayerStatusChanged removes
     * it.
     */
    private val mPositionUpdater = object : Runnable {
        override fun run() {
            mService?.let { mCurrentSoundPositionMillis.value = it.positionMillis }
            mHandler.postDelayed(this, POSITION_UPDATE_DELAY_MS)
        }
    }

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val service = (binder as MusicService.LocalBinder).service
            mService = service
            val sound = getCurrentSoundPlaying()
            // Plays only if still loading. A stop that came while binding leaves the sound
            // unplayed.
            if (sound != null && mPlayerState.value?.status == PlayerStatus.LOADING) {
                service.play(sound, mSectionId)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            onServiceDestroyed()
        }
    }

    val playerStateLiveData: LiveData<PlayerState> = mPlayerState

    /** Where the player is in the current sound, updated every second while it plays */
    val currentSoundPositionMillis: LiveData<Long> = mCurrentSoundPositionMillis

    /** The events of the sound played; null right after each one, so that a screen shown later does not receive it */
    val soundEventDispatcherLiveData: LiveData<SoundEvent?> = mSoundEvent

    fun getCurrentSoundPlaying(): PlayerSound? = mPlaylist.getOrNull(mCurrentIndex)

    /**
     * The play button of a sound: pauses or resumes it when it is the current sound of this playlist, otherwise plays
     * the playlist from it. After each sound comes the next one of the playlist, unless playNextAutomatically is false.
     */
    fun playPlaylist(sectionId: String?, playlistId: String?, playlist: List<PlayerSound>, selectedSoundId: String?,
                     playNextAutomatically: Boolean = true) {
        val status = mPlayerState.value?.status
        // The same sound of the same playlist toggles pause and resume. While loading, the tap is
        // ignored.
        if (playlistId == mPlaylistId && getCurrentSoundPlaying()?.id == selectedSoundId && status != PlayerStatus.STOPPED) {
            when (status) {
                PlayerStatus.PLAYING -> mService?.pause()
                PlayerStatus.PAUSED -> mService?.resume()
                else -> {}
            }
            return
        }
        // The old sound is reported stopped before the new playlist replaces it.
        if (getCurrentSoundPlaying() != null && status != PlayerStatus.STOPPED) {
            onPlayerStatusChanged(PlayerStatus.STOPPED)
        }
        mSectionId = sectionId ?: ""
        mPlaylistId = playlistId
        // A copy, so later changes to the caller's list leave the playlist as it is.
        mPlaylist = ArrayList(playlist)
        mPlayNextAutomatically = playNextAutomatically
        // An id not in the playlist gives -1: nothing plays and there is no current sound.
        playSoundAt(mPlaylist.indexOfFirst { it.id == selectedSoundId })
    }

    /**
     * Moves in the current sound (its seek bar)
     */
    fun seekTo(positionMillis: Long) {
        mService?.seekTo(positionMillis)
        // Published at once, without waiting for the next update.
        mCurrentSoundPositionMillis.value = positionMillis
    }

    private fun playSoundAt(index: Int) {
        mCurrentIndex = index
        val sound = getCurrentSoundPlaying() ?: return
        mCurrentSoundPositionMillis.value = 0L
        mPlayerState.value = PlayerState(PlayerStatus.LOADING, sound.id)
        val service = mService
        if (service != null) {
            service.play(sound, mSectionId)
        } else {
            // MusicService plays the current sound once it is connected
            val context = GBApplication.getAppContext()
            // BIND_AUTO_CREATE starts the service. The sound is played in onServiceConnected.
            context.bindService(Intent(context, MusicService::class.java), mConnection, Context.BIND_AUTO_CREATE)
        }
    }

    // ---- MusicService tells ----

    internal fun onServiceDestroyed() {
        mService = null
        onPlayerStatusChanged(PlayerStatus.STOPPED)
    }

    internal fun onPlayerStatusChanged(status: PlayerStatus) {
        // Removed first, so there is never more than one update chain.
        mHandler.removeCallbacks(mPositionUpdater)
        when (status) {
            // Publishes the position now and schedules the next update.
            PlayerStatus.PLAYING -> mPositionUpdater.run()
            PlayerStatus.PAUSED -> mService?.let { mCurrentSoundPositionMillis.value = it.positionMillis }
            PlayerStatus.STOPPED -> mCurrentSoundPositionMillis.value = 0L
            PlayerStatus.LOADING -> {}
        }
        mPlayerState.value = PlayerState(status, getCurrentSoundPlaying()?.id)
    }

    internal fun onSoundCompleted() {
        onPlayerStatusChanged(PlayerStatus.STOPPED)
        mSoundEvent.value = SoundEvent(SoundEventType.SOUND_FINISHED)
        mSoundEvent.value = null
        // In a playlist of 3, the end of the sound at index 2 gives 3 < 3: playback stops there.
        if (mPlayNextAutomatically && mCurrentIndex + 1 < mPlaylist.size) {
            playSoundAt(mCurrentIndex + 1)
        }
    }
}

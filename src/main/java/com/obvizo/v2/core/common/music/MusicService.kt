package com.obvizo.v2.core.common.music

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.GBApplication
import java.io.IOException

/**
 * The app's player service, bound by GBSoundPlayerManager: it plays the sounds the manager gives it with a MediaPlayer,
 * and tells the manager when a sound plays, pauses or ends. Its media session is where the screens read what plays (a
 * plugin page's "playing live" section: the metadata's media id is the section of the sound, also kept in the
 * GB_CURRENT_PLAYER_PLAYING preferences). It offers no media to browse.
 */
class MusicService : MediaBrowserServiceCompat(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {

    private lateinit var mediaSession: MediaSessionCompat
    private var mMediaPlayer: MediaPlayer? = null

    /** Where the player is in the sound */
    val positionMillis: Long
        get() = mMediaPlayer?.currentPosition?.toLong() ?: 0L

    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSessionCompat(this, "MusicService")
        sessionToken = mediaSession.sessionToken
    }

    /**
     * The media browsers get the browser service; GBSoundPlayerManager gets the service itself
     */
    override fun onBind(intent: Intent): IBinder? = if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else LocalBinder()

    inner class LocalBinder : Binder() {
        val service: MusicService
            get() = this@MusicService
    }

    override fun onDestroy() {
        releasePlayer()
        mediaSession.release()
        GBSoundPlayerManager.onServiceDestroyed()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot = BrowserRoot("root", null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(mutableListOf())
    }

    /**
     * Stops the sound playing and plays this one once it is loaded
     */
    fun play(sound: PlayerSound, sectionId: String) {
        releasePlayer()
        mediaSession.setMetadata(MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, sectionId)
            .build())
        getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_CURRENT_PLAYER_PLAYING", Context.MODE_PRIVATE).edit()
            .putString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, sectionId).apply()
        setPlaybackState(PlaybackStateCompat.STATE_BUFFERING)
        val player = MediaPlayer()
        mMediaPlayer = player
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
        try {
            player.setDataSource(sound.url)
            player.prepareAsync()
        } catch (e: IOException) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        }
    }

    fun pause() {
        mMediaPlayer?.pause()
        setPlaybackState(PlaybackStateCompat.STATE_PAUSED)
        GBSoundPlayerManager.onPlayerStatusChanged(PlayerStatus.PAUSED)
    }

    fun resume() {
        mMediaPlayer?.start()
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING)
        GBSoundPlayerManager.onPlayerStatusChanged(PlayerStatus.PLAYING)
    }

    fun seekTo(positionMillis: Long) {
        mMediaPlayer?.seekTo(positionMillis.toInt())
    }

    override fun onPrepared(player: MediaPlayer) {
        mediaSession.isActive = true
        resume()
    }

    override fun onCompletion(player: MediaPlayer) {
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED)
        GBSoundPlayerManager.onSoundCompleted()
    }

    override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        releasePlayer()
        setPlaybackState(PlaybackStateCompat.STATE_ERROR)
        GBSoundPlayerManager.onPlayerStatusChanged(PlayerStatus.STOPPED)
        return true
    }

    private fun setPlaybackState(state: Int) {
        mediaSession.setPlaybackState(PlaybackStateCompat.Builder().setState(state, positionMillis, 1f).build())
    }

    private fun releasePlayer() {
        mMediaPlayer?.release()
        mMediaPlayer = null
    }
}

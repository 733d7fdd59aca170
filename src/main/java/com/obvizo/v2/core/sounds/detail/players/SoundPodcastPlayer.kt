/*
 * Builds the podcast detail's player from a layout: the play/pause button, a progress wheel, the
 * seek bar and two time labels. The views are bound in init, and initUI styles them from a
 * section's settings. The button shows its pause look when selected and its play look otherwise.
 * The owning page writes the times through showPosition and showDuration.
 */
package com.obvizo.v2.core.sounds.detail.players

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings
import org.apache.commons.lang3.time.DurationFormatUtils

/**
 * The player of the sound detail: the play/pause button (a progress wheel over it while the sound loads), the time
 * played, the seek bar and the sound's length. The page (BaseSoundDetailFragment) drives it.
 */
class SoundPodcastPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Public so the owner can attach listeners and change state; the player itself sets neither.
     */
    val playButton: ImageButton
    val seekBar: SeekBar
    val progressBar: ProgressBar
    private val mPositionView: GBTextView
    private val mDurationView: GBTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.sound_podcast_player, this, true)
        playButton = findViewById(R.id.sound_player_play_button)
        seekBar = findViewById(R.id.sound_player_seekbar)
        progressBar = findViewById(R.id.sound_player_progress)
        mPositionView = findViewById(R.id.sound_player_position)
        mDurationView = findViewById(R.id.sound_player_duration)
    }

    /**
     * The section's play and pause icons and colors, and its timer font
     */
    fun initUI(sectionId: String) {
        // The selected state is added first because a StateListDrawable uses the first matching
        // entry, and the empty state set matches any state. In the other order, the play icon
        // would always show.
        val foreground = StateListDrawable()
        foreground.addState(intArrayOf(android.R.attr.state_selected), UiUtils.createColoredDrawable(
            DataManager.getVectorDrawableFromResource(R.drawable.transversal_player_pause_button), Settings.getGbsettingsSectionsPauseIconColor(sectionId)))
        foreground.addState(intArrayOf(), UiUtils.createColoredDrawable(
            DataManager.getVectorDrawableFromResource(R.drawable.transversal_player_play_button), Settings.getGbsettingsSectionsPlayIconColor(sectionId)))
        val background = StateListDrawable()
        // The oval background follows the same order, selected first and then any state, using the
        // pause and play background colors.
        background.addState(intArrayOf(android.R.attr.state_selected), UiUtils.createOvalBackground(Settings.getGbsettingsSectionsPauseIconBackgroundColor(sectionId)))
        background.addState(intArrayOf(), UiUtils.createOvalBackground(Settings.getGbsettingsSectionsPlayIconBackgroundColor(sectionId)))
        playButton.setImageDrawable(foreground)
        playButton.background = background
        playButton.contentDescription = Languages.getAccessibilitySoundPlayButton()
        // Both labels share the section's timer font.
        val font = Settings.getGbsettingsSectionsTimerFont(sectionId)
        mPositionView.setGBSettingsFont(font)
        mDurationView.setGBSettingsFont(font)
    }

    fun showPosition(positionMillis: Long) {
        // The format always shows hours, minutes and seconds: 75,000 ms shows as 00:01:15, and
        // 3,725,000 ms as 01:02:05.
        mPositionView.text = DurationFormatUtils.formatDuration(positionMillis, "HH:mm:ss")
    }

    fun showDuration(durationMillis: Long) {
        // Same format as the position, so 0 shows as 00:00:00.
        mDurationView.text = DurationFormatUtils.formatDuration(durationMillis, "HH:mm:ss")
    }
}

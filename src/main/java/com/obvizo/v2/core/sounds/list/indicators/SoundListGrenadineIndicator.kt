/*
 * Binds one sound to a list cell. refreshCell fills the title, optional info lines, thumbnail,
 * toolbar, spacing and click handlers, then connects the cell to the sound player's LiveData. A
 * play tap starts the adapter's shared playlist at this sound. Because cells are recycled, the
 * observers stored on the cell by its previous binding are removed before new ones are registered,
 * so each cell follows only its current sound. The position observer turns the player's elapsed
 * milliseconds into a remaining-time countdown.
 */
package com.obvizo.v2.core.sounds.list.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.music.GBSoundPlayerManager
import com.obvizo.v2.core.common.music.PlayerSound
import com.obvizo.v2.core.common.music.PlayerState
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.common.utils.ui.TextLinesLimiterHandler
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.sounds.list.adapters.SoundListGrenadineAdapter
import com.obvizo.v2.core.sounds.list.views.SoundListGrenadineCell
import com.obvizo.v2.core.sounds.list.views.SoundListGrenadineCell.SoundGrenadineCellUIParameters
import com.obvizo.v2.core.sounds.list.views.toolbar.SoundListGrenadineToolbar
import com.obvizo.v2.data.Settings
import org.apache.commons.lang3.time.DurationFormatUtils

class SoundListGrenadineIndicator(item: GBSound?,
                                  private val soundsList: List<PlayerSound>,
                                  private val subsectionIndex: Int,
                                  ): GBRecyclerViewIndicator<SoundListGrenadineCell, GBSound, SoundGrenadineCellUIParameters>(item) {
    override fun getViewCell(context: Context?, group: ViewGroup?): SoundListGrenadineCell? {
        return SoundListGrenadineCell(context!!)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<SoundListGrenadineCell>?, params: SoundGrenadineCellUIParameters?) {
        // A null params leaves the cell as constructed, without initUI.
        if(params != null){
            gbRecyclerViewHolder?.view?.initUI(params)
        }
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<SoundListGrenadineCell>,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: SoundGrenadineCellUIParameters,
        position: Int,
        viewType: Int
    ) {
        val cellView: SoundListGrenadineCell = viewHolder.view
        if (this.objectData.isAvailableForSubscription) {
            cellView.mTitleView.configurePremiumItem(uiParams.mTitleFont.getSize(), this.objectData.title)
        } else {
            cellView.mTitleView.configurePremiumItem(this.objectData.title)
        }
        if (uiParams.mShowInfosBottom) {
            // Each info line is built from a per-section template with this sound's tags
            // substituted. An invalid result hides the line instead of leaving an empty row.
            val infosbottom = this.objectData.replaceTagsInString(Settings.getGbsettingsSectionsInfosBottomtemplate(uiParams.mSectionId))
            cellView.mInfosBottomView.text = infosbottom
            cellView.mInfosBottomView.visibility = if (Utils.isStringValid(infosbottom)) View.VISIBLE else View.GONE
        } else {
            cellView.mInfosBottomView.visibility = View.GONE
        }
        if (uiParams.mShowInfosBottom2) {
            val infosbottom2 = this.objectData.replaceTagsInString(Settings.getGbsettingsSectionsInfosBottom2template(uiParams.mSectionId))
            cellView.mInfosBottom2View.text = infosbottom2
            cellView.mInfosBottom2View.visibility = if (Utils.isStringValid(infosbottom2)) View.VISIBLE else View.GONE
        } else {
            cellView.mInfosBottom2View.visibility = View.GONE
        }
        val linesLimiterBuilder = TextLinesLimiterHandler.TextLinesLimiterBuilder()
            .setObservedView(cellView)
        linesLimiterBuilder.addRule(cellView.mTitleView.titleView, 0, 3)
        // The bottom info view is registered with the limiter only while it is shown.
        if (cellView.mInfosBottomView.visibility != View.GONE) {
            linesLimiterBuilder.addRule(cellView.mInfosBottomView, 1, 3)
        }
        linesLimiterBuilder.build()
        // The whole shadow container is hidden when there is no valid thumbnail URL, so a recycled
        // cell does not keep showing an earlier image.
        if (uiParams.mShowThumb && Utils.isStringValid(this.objectData.getXLargeThumbnailByDensity())) {
            cellView.mThumbShadowContainer.visibility = View.VISIBLE
            val thumbView: GBImageView = cellView.mThumbView
            DataManager.instance().loadItemImage(this.objectData.getXLargeThumbnailByDensity(), thumbView, uiParams.mDefaultBitmap,
                true, true, false, ThumbnailCallback(cellView))
        } else {
            cellView.mThumbShadowContainer.visibility = View.GONE
        }
        // The toolbar is configured only when mShowToolbar is true, and this branch sets no
        // visibility otherwise.
        if (uiParams.mShowToolbar) {
            val toolbarview: SoundListGrenadineToolbar = cellView.mToolbarView
            toolbarview.visibility = View.VISIBLE
            toolbarview.setCommentListener(CommentToolbarListener(toolbarview, uiParams, this))
            toolbarview.setBookmarkListener { v ->
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, v)
                // The action depends on the button's current selection: a selected button deletes
                // the favorite, and an unselected one adds it and tracks the stat. Afterwards the
                // selection is read back from DataManager instead of simply flipped, so the button
                // mirrors the stored state.
                if (v.isSelected) {
                    DataManager.instance().deleteFavorite(objectData)
                } else {
                    DataManager.instance().addFavorite(objectData, uiParams.mSectionId)
                    StatsManager.getInstance().trackItemFavorite(objectData, uiParams.mSectionId, objectData.thumbnail)
                }
                v.isSelected = DataManager.instance().isFavorite(objectData)
            }
            toolbarview.setFavoriteSelected(DataManager.instance().isFavorite(objectData))
            // The comment button appears only for full-version sounds with comments enabled and a
            // valid comments URL. The comment count is passed in either case.
            toolbarview.showCommentButton(objectData.isFullVersion && objectData.isCommentsEnabled && Utils.isStringValid(objectData.commentsUrl), objectData.nbComments)
        }
        // The first row gets spacing 0. Every other row gets the larger of the minimum spacing
        // dimension and mMarginLeft; for example, a minimum of 8px with mMarginLeft 16 gives 16.
        // Without horizontal margins, every row but the last shows a separator, and adapter must
        // be non-null.
        if (uiParams.hasHorizontalMargins()) {
            cellView.applyCellSpacing(
                if (position != 0) Math.max(cellView.getResources()
                .getDimensionPixelSize(R.dimen.sound_list_grenadine_cell_spacing_minimum),
                    uiParams.mMarginLeft) else 0)
        } else {
            cellView.showSeparator(if (position == adapter!!.gbItemsCount - 1) false else true)
        }
        // Only mCellContent reacts to clicks. The cast means this indicator works only inside a
        // SoundListGrenadineAdapter.
        cellView.setOnClickListener(null)
        cellView.setClickable(false)
        cellView.mCellContent.setOnClickListener((adapter as SoundListGrenadineAdapter).getOnCellClickListener(position))

        // Non-full-version sounds get their listener cleared and the control disabled, so a
        // recycled cell cannot start playback.
        if(this.objectData.isFullVersion){
            cellView.mSoundControlView.setOnClickListener (View.OnClickListener { v ->
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.CONTROLPLAYER, v)
                GBSoundPlayerManager.playPlaylist(
                    sectionId = uiParams.mSectionId,
                    playlistId = uiParams.mSectionId + subsectionIndex,
                    playlist = soundsList,
                    selectedSoundId = objectData.id)
            })
        } else {
            cellView.mSoundControlView.setOnClickListener(null)
        }
        cellView.setSoundControlEnabled(this.objectData.isFullVersion)

        //LiveData listener for the player state
        cellView.mPlayerStateObserver?.let { GBSoundPlayerManager.playerStateLiveData.removeObserver(it) }
        cellView.mPositionObserver?.let { GBSoundPlayerManager.currentSoundPositionMillis.removeObserver(it) }
        // Only the sound whose id matches playingSoundId shows the player's status. Every other
        // cell shows STOPPED, and a null state changes nothing. The cast requires the cell's
        // context to be a LifecycleOwner, and observation is bound to that lifecycle.
        cellView.mPlayerStateObserver = Observer<PlayerState> {
            it?.let {
                if (it.playingSoundId == objectData.id)
                    cellView.updateSoundControlIcon(it.status)
                else {
                    cellView.updateSoundControlIcon(PlayerStatus.STOPPED)
                }
            }
        }.also { GBSoundPlayerManager.playerStateLiveData.observe(cellView.context as LifecycleOwner, it) }
        //LiveData listener for the timer of the playing sound
        cellView.mPositionObserver = Observer<Long> {
            it?.let { millis ->
                val isSoundPlaying = GBSoundPlayerManager.getCurrentSoundPlaying()?.id == objectData.id
                // Length is in seconds and millis is truncated to whole seconds. For example,
                // length 300 and millis 125400 give (300 - 125) * 1000 = 175000, shown as
                // "00:02:55".
                val remainingMillis = (objectData.length - (millis/1000)) * 1000L
                // While another sound plays, while the player is LOADING, or when the position
                // passes the length, the full length is shown instead of the countdown.
                if (isSoundPlaying && GBSoundPlayerManager.playerStateLiveData.value?.status != PlayerStatus.LOADING && remainingMillis >= 0) {
                    cellView.mTimerView.text = DurationFormatUtils.formatDuration(remainingMillis, "HH:mm:ss")
                } else {
                    cellView.mTimerView.text = DurationFormatUtils.formatDuration(objectData.length * 1000L, "HH:mm:ss")
                }
            }
        }.also { GBSoundPlayerManager.currentSoundPositionMillis.observe(cellView.context as LifecycleOwner, it) }
    }

    override fun getUIParameters(sectionId: String?): SoundGrenadineCellUIParameters? {
        val params = SoundGrenadineCellUIParameters()
        // sectionId must be non-null, because the !! throws otherwise.
        return params.generateParameters(sectionId!!)
    }
}

/*
 * Binds one podcast episode to a list cell in a recycler widget. The cell shows a title, two
 * templated info lines, a thumbnail, a favorite and comment toolbar, a play button, a
 * remaining-time timer and a separator. The indicator supplies the UI parameters and creates the
 * cell view. initCell applies the parameters once per view holder, while refreshCell rebinds the
 * data each time a position is shown. Because cells are recycled, refreshCell first removes the
 * observers stored on the cell from the shared favorites and player LiveData, then registers new
 * ones, so a reused cell reacts only to its current sound.
 */
package com.obvizo.v2.core.widgets.content.podcast.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.music.GBSoundPlayerManager
import com.obvizo.v2.core.common.music.PlayerState
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.widgets.GBWidgetGrenadineIndicator
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.content.podcast.data.GBWidgetPodcast
import com.obvizo.v2.core.widgets.content.podcast.views.WPodcastListGrenadinePlayCell
import com.obvizo.v2.core.widgets.content.podcast.views.WPodcastListGrenadinePlayCell.WPodcastTypeClassicPlayUIParameters
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.stats.StatsManager

import org.apache.commons.lang3.time.DurationFormatUtils

class GBWidgetPodcastListGrenadinePlayIndicator(gbItem: GBWidgetItem) : GBWidgetGrenadineIndicator(gbItem) {
   
   /**
    * The sectionId argument is ignored. The parameters come from the widget's own parent section
    * id and widget id.
    */
   override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
      return WPodcastTypeClassicPlayUIParameters().generateWidgetParameters(
         widgetItem.getParentWidgetSectionId(), widgetItem.getWidgetId()
      )
   }

   override fun getViewCell(context: Context, parent: ViewGroup): WPodcastListGrenadinePlayCell {
      return WPodcastListGrenadinePlayCell(context)
   }

   override fun initCell(
      gbRecyclerViewHolder: GBRecyclerViewHolder<View>,
      uiParameters: CommonListCellBaseUIParameters
   ) {
      super.initCell(gbRecyclerViewHolder, uiParameters)
      // These casts assume the view was created by getViewCell and the parameters by
      // getUIParameters. Any other type throws ClassCastException.
      val cell = gbRecyclerViewHolder.itemView as WPodcastListGrenadinePlayCell
      cell.initUI(uiParameters as WPodcastTypeClassicPlayUIParameters)
   }

   override fun refreshCell(
      viewHolder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>,
      uiParameters: CommonListCellBaseUIParameters, position: Int, viewType: Int
   ) {
      super.refreshCell(viewHolder, adapter, uiParameters, position, viewType)
      val cell = viewHolder.view as WPodcastListGrenadinePlayCell
      val parameters = uiParameters as WPodcastTypeClassicPlayUIParameters
      val sound = objectData.gbSound

      // Items available for subscription also pass the title font size to configurePremiumItem.
      if (sound.isAvailableForSubscription) cell.mCellTitle.configurePremiumItem(
         uiParameters.mTitleFont.getSize(), sound.title
      )
      else cell.mCellTitle.configurePremiumItem(sound.title)

      //Infos 1
      if (parameters.mShowInfosBottom) {
         // The template's tags are filled from the sound. A result that fails Utils.isStringValid
         // hides the line instead of showing empty text.
         var tag: String = sound.replaceTagsInString(parameters.mInfosBottomTemplate)
         if (Utils.isStringValid(tag)) {
            cell.mCellInfos1.visibility = View.VISIBLE
            cell.mCellInfos1.text = tag
         } else {
            cell.mCellInfos1.visibility = View.GONE
         }
      }
      //Infos 2
      if (parameters.mShowInfosBottom2) {
         var tag: String = sound.replaceTagsInString(parameters.mInfosBottom2Template)
         if (Utils.isStringValid(tag)) {
            cell.mCellInfos2.visibility = View.VISIBLE
            cell.mCellInfos2.text = tag
         } else {
            cell.mCellInfos2.visibility = View.GONE
         }
      }
      //Thumbnail
      if (uiParameters.mShowThumb && Utils.isStringValid(sound.largeThumbnailByDensity)) {
         // The background is shown before loading starts. A failed load hides it again, and a
         // successful load leaves it visible.
         cell.mCellThumbnailBkg.visibility = View.VISIBLE
         DataManager.instance().loadItemImage(
            sound.largeThumbnailByDensity, cell.mCellThumbnail, null, true,
            true, false, object : DataManager.OnLoadItemImageListener {
               override fun onImageLoadedFailed() {
                  cell.mCellThumbnailBkg.visibility = View.GONE
               }

               override fun onImageLoadedSuccess() {}
            })
      } else {
         cell.mCellThumbnailBkg.visibility = View.GONE
      }

      //Actions toolbar
      val cellToolbar = cell.mCellToolbar
      if (parameters.mShowToolbar) {
         cellToolbar.setCommentListener { favoriteCommentAction(cellToolbar, uiParameters, sound) }
         // item.isSelected holds the state before the tap. Selected means remove the favorite;
         // otherwise the favorite is added and tracked in stats.
         cellToolbar.setBookmarkListener { item: CommonToolbarItem ->
            ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, item)
            if (item.isSelected) {
               DataManager.instance().deleteFavorite(sound)
            } else {
               DataManager.instance().addFavorite(
                  sound, uiParameters.mSectionId
               )
               StatsManager.getInstance().trackItemFavorite(
                  sound,
                  uiParameters.mSectionId, sound.thumbnail
               )
            }
            // The selection is re-read from DataManager rather than toggled, so the button matches
            // the stored favorite state.
            item.isSelected = DataManager.instance().isFavorite(sound)
         }
         // Without this removal, a recycled cell would keep its old observer and update its
         // toolbar for the sound it showed before.
         cell.mFavoriteObserver?.let { FavoritesManager.favoriteUpdateLiveData.removeObserver(it) }
         // The toolbar's context must be a LifecycleOwner. The observer stops when that lifecycle
         // is destroyed.
         FavoritesManager.favoriteUpdateLiveData.observe(
            cellToolbar.context as LifecycleOwner,
            favoriteUpdateObserver(cellToolbar, sound).also { cell.mFavoriteObserver = it }
         )
         // The comment button is shown only for full-version sounds that have comments enabled and
         // a valid comments URL.
         cellToolbar.showCommentButton(
            sound.isFullVersion && sound.isCommentsEnabled && Utils.isStringValid(sound.commentsUrl),
            sound.nbComments
         )
      }

      // player controls
      if (objectData.gbSound.isFullVersion) {
         cell.mCellPlayerIcon.setOnClickListener { v: View ->
            ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.CONTROLPLAYER, v)
            // Playback starts the item's playlist at this item's id, within this widget and
            // section.
            GBSoundPlayerManager.playPlaylist(
               objectData.parentWidgetSectionId,
               uiParameters.mWidgetId,
               objectData.playlist,
               objectData.id,
               false
            )
         }
      } else {
         // This clears a click listener left over from a previous binding of the recycled cell.
         cell.mCellPlayerIcon.setOnClickListener(null)
      }
      cell.setSoundControlEnabled(sound.isFullVersion)

      // The icon follows the player status only when the playing sound is this item. Every other
      // cell shows STOPPED.
      cell.mPlayerStateObserver?.let { GBSoundPlayerManager.playerStateLiveData.removeObserver(it) }
      GBSoundPlayerManager.playerStateLiveData
         .observe(cell.context as LifecycleOwner, Observer { state: PlayerState ->
            if (state.playingSoundId == objectData.id) {
               cell.updateSoundControlIcon(state.status)
            } else {
               cell.updateSoundControlIcon(PlayerStatus.STOPPED)
            }
         }.also { cell.mPlayerStateObserver = it })

      //timer
      cell.mPositionObserver?.let { GBSoundPlayerManager.currentSoundPositionMillis.removeObserver(it) }
      GBSoundPlayerManager.currentSoundPositionMillis
         .observe(cell.context as LifecycleOwner, Observer { positionMillis: Long ->
            val isSoundPlaying = GBSoundPlayerManager.getCurrentSoundPlaying()?.id == objectData.id
            // sound.length is in seconds, and the position is truncated to whole seconds. For
            // example, a length of 300 with a position of 125400 ms gives (300 - 125) * 1000 =
            // 175000 ms, formatted as 00:02:55.
            val duration = (sound.length.toLong() - positionMillis/1000)*1000
            // While loading, when another sound is playing, or when the position exceeds the
            // length (negative duration), the timer shows the full length instead.
            if (isSoundPlaying && GBSoundPlayerManager.playerStateLiveData.value?.status != PlayerStatus.LOADING && duration >= 0) {
               cell.mCellSoundTimer.text = DurationFormatUtils.formatDuration(
                  duration,
                  "HH:mm:ss"
               )
            } else {
               cell.mCellSoundTimer.text = DurationFormatUtils.formatDuration(
                  sound.length * 1000L,
                  "HH:mm:ss"
               )
            }
         }.also { cell.mPositionObserver = it })

      //separator
      if (!objectData.isLastItem && parameters.getCellBorder().getColor() == 0 && uiParameters.mCellBackgroundColor == 0) {
         // The separator is drawn only between items, and only when the cell has neither a border
         // color nor a background color (both 0).
         cell.mCellSeparator.visibility = View.VISIBLE
         // The separator sits halfway into the spacing below the content. For example, a content
         // height of 200 with spacing 16 gives y = 208.
         cell.mCellSeparator.y =
            cell.cellContent.height + parameters.getCellSpacing() / 2.0f
      } else {
         cell.mCellSeparator.visibility = View.GONE
      }
   }

   /**
    * This narrows the base object data to GBWidgetPodcast. Data of any other type throws on
    * access.
    */
   override fun getObjectData(): GBWidgetPodcast = super.getObjectData() as GBWidgetPodcast
}

/*
 * Builds a podcast-style detail screen for one sound. Its arguments give the section and sound id,
 * and the sound itself comes from the DataManager cache; if it is not there, the fragment goes to
 * the root screen. Otherwise it lays out a thumbnail with a shadow, an image-driven background,
 * the title, author and subtitle, an optional premium sticker and restriction overlay, a player
 * view and a web view for the body. Several inherited fields it fills (mSound, mScrollView,
 * mPlayer, mWebView, mViewModel) are then used by helper calls such as configureSoundPlayerView
 * and configureWebView. Player changes arrive through GBSoundPlayerManager LiveData and are mapped
 * onto the play button, seek bar and progress bar.
 */
package com.obvizo.v2.core.sounds.detail.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R
import com.obvizo.v2.core.common.music.GBSoundPlayerManager
import com.obvizo.v2.core.common.music.PlayerState
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.common.music.SoundEventType
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.px
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.ContentCornerBackgroundView
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ObservableScrollView
import com.obvizo.v2.core.common.views.PluginWebView
import com.obvizo.v2.core.common.views.shadow.GBExternalShadow
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.ImageFileListener
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.core.restricted.premiumstickers.PremiumStickerView
import com.obvizo.v2.core.restricted.views.RestrictedObstrusiveView
import com.obvizo.v2.core.sounds.detail.players.SoundPodcastPlayer
import com.obvizo.v2.core.sounds.detail.views.SoundPodcastDetailGrenadineBackground
import com.obvizo.v2.data.Settings

class SoundPodcastDetailToolbarSlideGrenadineFragment : BaseSoundDetailFragment() {

	private lateinit var backgroundView : SoundPodcastDetailGrenadineBackground
	private lateinit var thumbShadowContainer: RelativeLayout
	private lateinit var thumbShadowView: GBExternalShadow
	private lateinit var thumbView: GBImageView
	/**
	 * Assigned only when the sound is available for subscription, so configurePremiumSticker must
	 * not run on any other path or this lateinit read throws.
	 */
	private lateinit var premiumStickerView: PremiumStickerView
	private lateinit var scrollViewContent: LinearLayout
	private lateinit var contentCornerBackgroundView: ContentCornerBackgroundView

	companion object {
		/**
		 * Only the sound id goes into the bundle, not the sound object; onCreate looks the sound
		 * up again in the DataManager cache, so it must be cached before this fragment is created.
		 */
		fun newInstance(sectionId: String?, sound: GBSound, textSize: Int, subsectionIndex: Int, soundIndex: Int): SoundPodcastDetailToolbarSlideGrenadineFragment {
			val fragment = SoundPodcastDetailToolbarSlideGrenadineFragment()
			val args = Bundle().apply {
				putString("section_id", sectionId)
				putInt("subsection_index", subsectionIndex)
				putString("sound_id", sound.id)
				putInt("text_size", textSize)
				putInt("sound_index", soundIndex)
			}
			fragment.arguments = args
			return fragment
		}

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Bundle.getInt returns 0 for a missing key, so the -1 fallbacks apply only when arguments
		// is null, not when a single key is absent.
		mSectionId = arguments?.getString("section_id") ?: ""
		mSubsectionIndex = arguments?.getInt("subsection_index") ?: -1
		mSoundId = arguments?.getString("sound_id")
		mTextFontSize = arguments?.getInt("text_size") ?: -1
		mSound = DataManager.instance().getItemFromCacheForDetails(mSoundId) as? GBSound

		// The early return skips the shape, padding and photo-interface setup. onCreateView then
		// returns null, so onViewCreated is never called and its lateinit fields stay unset.
		if (mSound == null) {
			GBLinksManager.instance().navigateToRoot(activity)
			return
		}

		mBackgroundShape = Settings.getGbsettingsSectionsShape(mSectionId)
		mPaddingLeftDp = 26
		mPaddingRightDp = 26
		configureOpenPhotoInterface()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return if (mSound == null) null else inflater.inflate(R.layout.sound_podcast_detail_toolbar_slide_grenadine_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val scrollView: ObservableScrollView = view.findViewById(R.id.scrollView)
		scrollView.setDisallowChildFocus()

		mScrollView = scrollView
		scrollViewContent = view.findViewById(R.id.scrollViewContent)
		// The content is pushed down by 35 plus, when the navbar is transparent and so overlays
		// the content, the collapsed navbar height. For example, topPadding 70 with a navbar
		// height of 112 gives a top padding of 182.
		val topPadding = 35.px
		val isTransparentBackground = NavbarUtils.isNavbarBackgroundTransparent(mSectionId)
		val dynamicTopPadding = if (isTransparentBackground) NavbarUtils.getCollapsedNavbarHeight(mSectionId) else 0
		scrollViewContent.setPadding(0, topPadding + dynamicTopPadding, 0, 0)

		val backgroundContainer = view.findViewById<FrameLayout>(R.id.backgroundContainer)
		// This is the opaque-navbar counterpart of the padding above: instead of padding the
		// content, the whole background container starts below the navbar.
		if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
			val layoutParams = backgroundContainer.layoutParams as FrameLayout.LayoutParams
			layoutParams.topMargin = NavbarUtils.getCollapsedNavbarHeight(mSectionId)
		}

		contentCornerBackgroundView = view.findViewById(R.id.contentCornerView)
		// The corner background is drawn only for a non-sharp shape and a non-zero list background
		// colour at an opacity of exactly 1f. In every other case the view is still looked up but
		// stays uninitialised.
		if (mBackgroundShape.type != GBUIShape.ShapeType.SHARP && (Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId) != 0 && Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId) == 1f)) {
			contentCornerBackgroundView.apply {
				initUI(mSectionId)
				displayBackground()
				// With an opaque navbar, the corner view is moved down by the navbar height, and
				// the container is clipped to the section shape's outline so its corners match.
				if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
					y = NavbarUtils.getCollapsedNavbarHeight(mSectionId).toFloat()
					backgroundContainer.clipToOutline = true
					backgroundContainer.outlineProvider = GBUiUtils.createShapeOutlineProvider(requireContext(), GBUISettingsHelper.buildGBUIShape(mBackgroundShape), true, true, true, false)
				}
			}
		}

		// Thumb
		thumbShadowContainer = view.findViewById(R.id.thumbShadowContainer)
		thumbShadowView = view.findViewById(R.id.thumbShadowView)
		thumbView = view.findViewById(R.id.thumbView)

		// Background
		backgroundView = view.findViewById(R.id.backgroundView)
		backgroundView.initUI(mSectionId)

		// Set the image on the detail view
		configureSoundImageDisplay()

		// Set the premium sticker and obstrusive view (Restriction)
		mSound?.let {
			// Subscription items show the sticker. Items that are also not the full version get
			// the obstructive overlay, with extra top padding equal to the collapsed navbar height
			// so it is not hidden under the navbar.
			if (it.isAvailableForSubscription) {
				premiumStickerView = view.findViewById(R.id.premiumSticker)
				configurePremiumSticker()
				if (!it.isFullVersion) {
					val obstrusiveView = view.findViewById<RestrictedObstrusiveView>(R.id.obstrusiveView)
					obstrusiveView.initUI(mSectionId)
					obstrusiveView.setPadding(obstrusiveView.paddingLeft, obstrusiveView.paddingTop + NavbarUtils.getCollapsedNavbarHeight(mSectionId), obstrusiveView.paddingRight, obstrusiveView.paddingBottom)
					obstrusiveView.visibility = View.VISIBLE
				}
			}
		}

		// Set the title, author & subtitle.
		val titleView = view.findViewById<GBTextView>(R.id.titleView)
		val subtitleView = view.findViewById<GBTextView>(R.id.subtitleView)

		val headerTitleFont = Settings.getGbsettingsSectionDetailTitlefont(mSectionId)
		val subtitleFont = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId)
		val showAuthor = Settings.getGbsettingsSectionsDetailShowauthor(mSectionId)
		val headerAuthor = view.findViewById<AuthorDefaultAvatarView>(R.id.authorAvatarView)

		titleView.setGBSettingsFont(headerTitleFont)
		titleView.text = mSound?.title

		if (showAuthor) {
			// The avatar URL is passed only when the avatar setting is on; otherwise null goes to
			// setAvatarUI along with the author name.
			val authorAvatarUrl = if (Settings.getGbsettingsSectionsDetailAuthorAvatarEnabled(mSectionId)) mSound?.authorAvatarUrl else null
			headerAuthor.setTextSize(12)
			headerAuthor.setAvatarUI(authorAvatarUrl, mSound?.author)
		}
		headerAuthor.visibility = if (showAuthor) View.VISIBLE else View.GONE

		subtitleView.setGBSettingsFont(subtitleFont)
		// The subtitle is the author (when shown) followed directly by the filled-in infos
		// template, with no separator added. If both parts are absent, the text stays empty and
		// the view is hidden.
		var subtitle = ""

		mSound?.let {
			if (showAuthor) {
				subtitle = it.author
			}

			val displaySoundInfos: Boolean = Settings.getGbsettingsSectionsDetailInfosEnabled(mSectionId)
			val infosTemplate: String = Settings.getGbsettingsSectionsDetailInfosTemplate(mSectionId)
			if (displaySoundInfos && Utils.isStringValid(infosTemplate)) {
				subtitle += it.replaceTagsInString(infosTemplate)
			}
		}

		subtitleView.text = subtitle
		subtitleView.visibility = if (subtitle.isNotEmpty()) View.VISIBLE else View.GONE

		// Initialize sound player view
		mPlayer = view.findViewById(R.id.soundPlayerView)
		configureSoundPlayerView()

		val webView: PluginWebView = view.findViewById(R.id.webView)
		webView.init(PluginWebView.PluginSettings(mSectionId, mSubsectionIndex))
		webView.setGbHref(mSound.url)
		webView.setPageParams(pageParams)
		mWebView = webView
		configureWebView()

		setOnScrollCallListener()
		setScrollViewClipPadding()
		initObservers()

		mViewModel = ViewModelProviders.of(requireActivity()).get(DetailsViewModel::class.java)
		// The view is assigned unconditionally above, so this observer can call it even when the
		// corner background was never initialised. Any non-zero drag translation hides it, and
		// returning to 0 shows it again.
		mViewModel.dragType.observe(viewLifecycleOwner, {
			if (it.translationY != 0f) {
				contentCornerBackgroundView.hideBackground()
			} else {
				contentCornerBackgroundView.displayBackground()
			}
		})

		// Only the bottom padding follows the inset value; the left, right and top padding,
		// including the navbar offset set earlier, are read back and kept.
		InsetsManager.getScreenState(getInsetsId()).observe(viewLifecycleOwner) {
			val insetValue = InsetsManager.getInsetValue(getInsetsId())
			scrollViewContent.setPadding(scrollViewContent.paddingLeft, scrollViewContent.paddingTop, scrollViewContent.paddingRight, insetValue)
		}
	}

	private fun configureSoundImageDisplay() {
		val displayThumb = Settings.getGbsettingsSectionDetailShowThumb(mSectionId)
		val displayBackground = Settings.getGbsettingsSectionDetailShowBackgroundThumb(mSectionId)

		// The image is loaded if either the thumbnail or the background image is enabled and a
		// thumbnail URL exists. It is always displayed into thumbView, even when the thumbnail
		// container is hidden and only the background uses the bitmap.
		if ((displayThumb || displayBackground) && !mSound?.originalThumbnail.isNullOrEmpty()) {
			thumbShadowContainer.visibility = if (displayThumb) View.VISIBLE else View.GONE
			if (displayThumb) {
				thumbShadowView.setViewLayoutParams(thumbShadowContainer.layoutParams)
				thumbShadowView.setGBSettingsShadow(Settings.getGbsettingsSectionsDetailShadowWithFallback(mSectionId), mBackgroundShape)
				mSound?.let {
					if (!it.originalThumbnail.isNullOrEmpty()) {
						thumbView.contentDescription = Languages.getAccessibilitySoundZoomImageButton()
						thumbView.setOnClickListener {
							if (!Settings.getGbsettingsSectionDetailDisableDiaporama(mSectionId)) {
								val density = thumbView.resources.displayMetrics.density
								// The gallery gets the thumbnail's top relative to its third
								// ancestor, summed from each level's top and converted by dividing
								// by density. For example, tops of 10, 20, 30 and 40 at density 2
								// give round(100/2) = 50; the height is converted the same way.
								mOpenPhotoJavascriptInterface.showDetailGalleryImage(mHeaderImageId, true,
									Math.round((it.top + (it.parent as ViewGroup).top + (it.parent.parent as ViewGroup).top + (it.parent.parent.parent as ViewGroup).top)/density),
									Math.round(it.height/density),
									0, 0)
							}
						}
					}
				}
			}

			GBImageLoader.init().url(mSound?.originalThumbnail).displayInto(thumbView).useCache().listener(object : ImageFileListener {
				override fun onImageFileLoadStarted() {}
				// The background effect is turned on only when the background setting is on, and
				// only then is the loaded bitmap handed to backgroundView; a failed load turns the
				// effect off.
				override fun onImageFileLoadSuccess(imageResponse: GBImageResponse) {
					backgroundView.setBackgroundImageEffectEnabled(displayBackground)
					if (displayBackground) {
						backgroundView.setBackgroundImage(imageResponse.imageData?.mBitmap)
					}
				}

				override fun onImageFileLoadFailed(imageResponse: GBImageResponse) {
					backgroundView.setBackgroundImageEffectEnabled(false)
				}
			}).loadImage()

		} else {
			thumbShadowContainer.visibility = View.GONE
			backgroundView.setBackgroundImageEffectEnabled(false)
		}
	}

	private fun configurePremiumSticker() {
		premiumStickerView.visibility = View.VISIBLE
		premiumStickerView.setBackgroundColor(UiUtils.addOpacity(Color.TRANSPARENT, Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)))
		val padding = premiumStickerView.resources.getDimensionPixelSize(R.dimen.common_padding)
		premiumStickerView.setPadding(padding, 0, padding, 0)
		premiumStickerView.setAlignment("center")
	}

	/**
	 * The full player state is applied only while this fragment's sound is the one playing. For
	 * any other sound, only a STOPPED status gets through, so play and pause on other sounds leave
	 * this player alone.
	 */
	private fun initObservers() {
		GBSoundPlayerManager.apply {
			playerStateLiveData.observe(viewLifecycleOwner, {
				if (isSongCurrentlyPlayed()) {
					updatePlayerState(it)
				} else if (it.status == PlayerStatus.STOPPED) {
					updatePlayerStatus(it.status)
				}
			})

			currentSoundPositionMillis.observe(viewLifecycleOwner, { pos ->
				if (isSongCurrentlyPlayed()) {
					updateProgress(pos)
				}
			})

			// A SOUND_FINISHED event resets the controls to STOPPED without checking which sound
			// finished.
			soundEventDispatcherLiveData.observe(viewLifecycleOwner, { event ->
				if (event?.eventType == SoundEventType.SOUND_FINISHED) {
					updatePlayerStatus(PlayerStatus.STOPPED)
				}
			})
		}
	}

	/**
	 * Nothing changes unless the state is non-null and the manager reports a current sound; the
	 * duration is refreshed before the status is applied.
	 */
	private fun updatePlayerState(state: PlayerState?) {
		if (state != null) {
			val currentSoundPlaying = GBSoundPlayerManager.getCurrentSoundPlaying()
			if (currentSoundPlaying != null) {
				updateDuration(currentSoundPlaying)
				updatePlayerStatus(state.status)
			}
		}
	}

	private fun updatePlayerStatus(playerStatus: PlayerStatus) {
		// LOADING disables both controls, shows the progress bar and leaves the content
		// description as it was. STOPPED keeps play enabled but disables seeking and rewinds the
		// seek bar to 0.
		when (playerStatus) {
			PlayerStatus.PLAYING -> {
				mPlayButton.isSelected = true
				mPlayButton.isEnabled = true
				mSeekBar.isEnabled = true
				mProgressBar.visibility = View.GONE
				mPlayButton.contentDescription = Languages.getAccessibilitySoundPauseButton()
			}
			PlayerStatus.PAUSED -> {
				mPlayButton.isSelected = false
				mPlayButton.isEnabled = true
				mSeekBar.isEnabled = true
				mProgressBar.visibility = View.GONE
				mPlayButton.contentDescription = Languages.getAccessibilitySoundPlayButton()
			}
			PlayerStatus.LOADING -> {
				mPlayButton.isEnabled = false
				mPlayButton.isSelected = false
				mSeekBar.isEnabled = false
				mProgressBar.visibility = View.VISIBLE
			}
			PlayerStatus.STOPPED -> {
				mPlayButton.isSelected = false
				mPlayButton.isEnabled = true
				mSeekBar.isEnabled = false
				mProgressBar.visibility = View.GONE
				mSeekBar.progress = 0
				mPlayButton.contentDescription = Languages.getAccessibilitySoundPlayButton()
			}
		}
	}

    /**
     * Reports the web view border as disabled for this layout, whatever the section settings are.
     */
    override fun isWebViewBorderDisabled(): Boolean {
        return true
    }
}

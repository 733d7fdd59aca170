package com.obvizo.v2.core.sounds.detail.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.music.GBSoundDataParser;
import com.obvizo.v2.core.common.music.GBSoundPlayerManager;
import com.obvizo.v2.core.common.music.PlayerSound;
import com.obvizo.v2.core.common.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.common.views.dragview.DragLayoutUtils;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.core.sounds.detail.players.SoundPodcastPlayer;
import com.obvizo.v2.data.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of the sound detail: what the pages of all the templates share. The subclass finds the sound
 * (mSound, from the details cache), inflates its views and sets mScrollView, mPlayer and mWebView, then calls the
 * configure methods: the player plays the detail screen's sounds from this one (the subclass follows
 * GBSoundPlayerManager's state), the web view shows the sound's description, the sound's image opens in the gallery.
 */
public abstract class BaseSoundDetailFragment extends Fragment {

    private static final String HTML_MIME_TYPE = "text/html";
    private static final String HTML_ENCODING = "UTF-8";

    /**
     * Empty until the subclass sets it; it keys all the section's settings below.
     */
    protected String mSectionId = "";
    protected int mSubsectionIndex;
    protected String mSoundId;
    protected int mTextFontSize;
    protected GBSound mSound;
    protected GBSettingsShape mBackgroundShape = new GBSettingsShape();
    protected int mPaddingLeftDp;
    protected int mPaddingRightDp;

    protected ObservableScrollView mScrollView;
    protected SoundPodcastPlayer mPlayer;
    protected PluginWebView mWebView;
    protected DetailsViewModel mViewModel;

    /** The gallery of the page: the sound's image, under mHeaderImageId */
    protected OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
    /**
     * The key of the header image in the gallery's photo map.
     */
    protected String mHeaderImageId = "soundHeaderImage";

    // The player's views
    protected View mPlayButton;
    protected SeekBar mSeekBar;
    protected View mProgressBar;

    /**
     * The parameters the page's scripts are given (_GB.params): those of the link that opened the screen, from its
     * query; null when the screen was not opened from a link
     */
    protected Map<String, Object> getPageParams() {
        // Null when the fragment has no activity or the intent carries no data.
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        if (uri == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // Each name keeps only its first value, since getQueryParameter returns the first one.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    protected void configureOpenPhotoInterface() {
        Map<String, GBPhotoGalleryContent> photos = new HashMap<>();
        // Without an original thumbnail the gallery gets an empty map, but the interface is still
        // created.
        if (Utils.isStringValid(mSound.getOriginalThumbnail())) {
            photos.put(mHeaderImageId, new GBPhotoGalleryContent(mSound.getLargeThumbnailByDensity(), mSound.getOriginalThumbnail()));
        }
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), photos, this);
    }

    /**
     * The player: its button plays or pauses the sound (in the playlist of the screen's sounds), its seek bar moves in it
     */
    protected void configureSoundPlayerView() {
        mPlayer.initUI(mSectionId);
        mPlayButton = mPlayer.getPlayButton();
        mSeekBar = mPlayer.getSeekBar();
        mProgressBar = mPlayer.getProgressBar();

        // Only full versions get a click listener; otherwise a tap on the button does nothing
        // here.
        if (mSound.isFullVersion()) {
            mPlayButton.setOnClickListener(v -> {
                ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.CONTROLPLAYER, v);
                // The playlist key is the section id followed by the subsection index, so "abc"
                // and 2 give "abc2". The host has to be a SoundPodcastDetailActivity or the cast
                // throws.
                GBSoundPlayerManager.INSTANCE.playPlaylist(mSectionId, mSectionId + mSubsectionIndex,
                        ((SoundPodcastDetailActivity) requireActivity()).getPlaylist(), mSoundId, true);
            });
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The position label follows the bar, whether the user moved it or updateProgress
                // did.
                mPlayer.showPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek reaches the player only while this page's sound is the one playing.
                // Otherwise only the bar and label move.
                if (isSongCurrentlyPlayed()) {
                    GBSoundPlayerManager.INSTANCE.seekTo(seekBar.getProgress());
                }
            }
        });
        // Sets the bar's max before any progress arrives.
        updateDuration(GBSoundDataParser.INSTANCE.parseGBSoundToGBPlayerSound(mSound));
    }

    /**
     * The web view shows the sound's description, in the section's detail text font
     */
    protected void configureWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        Utils.INSTANCE.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));
        // The base URL lets relative links and images in the description resolve against the app's
        // server.
        mWebView.loadDataWithBaseURL(Settings.getBaseUrl(), formatHtml(), HTML_MIME_TYPE, HTML_ENCODING, null);
    }

    private String formatHtml() {
        GBSettingsFont font = Settings.getGbsettingsSectionsDetailTextfont(mSectionId);
        // The fragment's size wins only when positive; 0 or less falls back to the section font's
        // size.
        int fontSize = mTextFontSize > 0 ? mTextFontSize : font.getSize();
        // An empty string leaves the body with no top border.
        String border = isWebViewBorderDisabled() ? "" : "border-top:1px solid " + UiUtils.INSTANCE.colorForCss(Settings.getGbsettingsSectionDetailBordercolor(mSectionId)) + ";";
        // The dp paddings become CSS px, which match dp under a device-width viewport. For
        // example, left 8 and right 16 give "padding:12px 16px 12px 8px". Wide media shrinks to
        // the page width.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
                + "body{margin:0;padding:12px " + mPaddingRightDp + "px 12px " + mPaddingLeftDp + "px;" + border
                + "font-size:" + fontSize + "px;color:" + UiUtils.INSTANCE.colorForCss(font.getColor()) + ";}"
                + "a{color:" + UiUtils.INSTANCE.colorForCss(Settings.getGbsettingsSectionDetailLinkcolor(mSectionId)) + ";}"
                + "img,iframe,video{max-width:100%;height:auto;}</style></head><body>" + mSound.getContent() + "</body></html>";
    }

    /**
     * The scroll of the page moves the navigation bar, and lets the screen be dragged away from the top of the page
     */
    protected void setOnScrollCallListener() {
        mScrollView.addOnScrollChangedCallback((previousScroll, currentScroll) -> {
            ((SoundPodcastDetailActivity) requireActivity()).onScroll(previousScroll, currentScroll);
            DetailsViewModel.ScrollState state = DragLayoutUtils.INSTANCE.getViewScrollState(mScrollView);
            // A null state leaves the view model's last state unchanged.
            if (state != null) {
                mViewModel.setScrollState(state);
            }
        });
    }

    protected void setScrollViewClipPadding() {
        // Lets the content scroll under the padding instead of being cut at it.
        mScrollView.setClipToPadding(false);
    }

    /**
     * The key of the screen's bottom insets (InsetsManager)
     */
    protected String getInsetsId() {
        return ((DetailSwipeActivity) requireActivity()).getInsetsId();
    }

    /**
     * Whether the player's current sound is this page's
     */
    protected boolean isSongCurrentlyPlayed() {
        PlayerSound sound = GBSoundPlayerManager.INSTANCE.getCurrentSoundPlaying();
        // Compared by id. With no sound playing this is false.
        return sound != null && sound.getId().equals(mSoundId);
    }

    protected void updateDuration(PlayerSound sound) {
        // The bar's max and progress share one unit, the one updateProgress gets in millis, cast
        // to int.
        mSeekBar.setMax((int) sound.getDuration());
        mPlayer.showDuration(sound.getDuration());
    }

    protected void updateProgress(Long positionMillis) {
        mSeekBar.setProgress(positionMillis.intValue());
    }

    /**
     * Whether the description is shown without the line above it (in the section's detail border color)
     */
    protected boolean isWebViewBorderDisabled() {
        // Subclasses override this to drop the line above the description.
        return false;
    }
}

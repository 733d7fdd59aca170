/*
 * Shows one video page. onCreateView reads the section and video ids that newInstance put in the
 * arguments, styles the page from the section's settings and attaches playback controls. When the
 * video is in the data cache, it then sets the title and the video's URI. onResume starts playback
 * and onPause pauses it, so playback follows the fragment's resumed state.
 */
package com.obvizo.v2.core.videos.detail.fragments

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.obvizo.v2.R
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.data.Settings

/**
 * A page of the video detail: the video (its URL), played while the page is shown, with its controls, then its title
 */
class VideoDetailFragment : Fragment() {

    private lateinit var mVideoView: VideoView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.video_detail_fragment, container, false)
        val sectionId = requireArguments().getString(ARG_SECTION_ID, "")
        // A color of 0 from the settings counts as none and falls back to white; any other value
        // is used as is.
        view.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionId).takeIf { it != 0 } ?: Color.WHITE)
        // A top padding of the collapsed navbar's height keeps the content below the navbar.
        view.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(sectionId), 0, 0)
        mVideoView = view.findViewById(R.id.video_detail_player)
        mVideoView.setMediaController(MediaController(requireContext()).apply { setAnchorView(mVideoView) })
        // A video id missing from the cache returns the page with no title and no URI; mVideoView
        // is already assigned above, so onResume and onPause still find it initialised.
        val video = DataManager.instance().getItemFromCacheForDetails(requireArguments().getString(ARG_VIDEO_ID)) ?: return view

        val title = view.findViewById<GBTextView>(R.id.video_detail_title)
        title.setGBSettingsFont(Settings.getGbsettingsSectionDetailTitlefont(sectionId))
        title.text = video.title
        mVideoView.setVideoURI(Uri.parse(video.url))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including after a pause in onPause.
        mVideoView.start()
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    companion object {
        private const val ARG_SECTION_ID = "section_id"
        private const val ARG_VIDEO_ID = "video_id"

        /**
         * The ids travel in the arguments bundle, so a fragment the system recreates gets them
         * back; onCreateView reads them with the same keys.
         */
        fun newInstance(sectionId: String, videoId: String) =
            VideoDetailFragment().apply { arguments = bundleOf(ARG_SECTION_ID to sectionId, ARG_VIDEO_ID to videoId) }
    }
}

package com.obvizo.v2.core.widgets.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.core.common.views.shadow.v2.ShadowItemDecoration
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.about.loaders.WidgetLoaderAboutText
import com.obvizo.v2.core.widgets.adapters.GBWidgetsAdapter
import com.obvizo.v2.core.widgets.content.articles.loaders.WidgetLoaderArticleImmersiveCardBanner
import com.obvizo.v2.core.widgets.content.articles.loaders.WidgetLoaderArticleVisualCards
import com.obvizo.v2.core.widgets.content.maps.loaders.WidgetLoaderMapImmersiveCardBanner
import com.obvizo.v2.core.widgets.content.maps.loaders.WidgetLoaderMapVisualList
import com.obvizo.v2.core.widgets.content.podcast.loaders.WidgetLoaderPodcastListGrenadinePlay
import com.obvizo.v2.core.widgets.content.videos.loaders.WidgetLoaderVideoImmersiveCardBanner
import com.obvizo.v2.core.widgets.content.videos.loaders.WidgetLoaderVideoVisualCards
import com.obvizo.v2.data.Settings

/**
 * A home section: its widgets (widgetsOrder in the section's settings), one under the other in one list
 */
class HomeWidgetsFragment : Fragment(), WidgetLoader.WidgetLoaderListener {

    private lateinit var mSectionId: String
    private lateinit var mAdapter: GBWidgetsAdapter
    private val mLoaders = mutableListOf<WidgetLoader>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mSectionId = requireArguments().getString(ARG_SECTION_ID, "")
        // the cells observe the bookmarks and the player for as long as the screen lives
        mAdapter = GBWidgetsAdapter(requireActivity(), mSectionId)
        return GBRecyclerView(requireContext()).apply {
            setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId))
            clipToPadding = false
            setGBAdapter(mAdapter)
            addItemDecoration(ShadowItemDecoration(this))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the end of the list stays above what covers the bottom of the screen (the root's floating tab bar...)
        InsetsManager.getScreenState(mSectionId).observe(viewLifecycleOwner) {
            view.setPadding(0, 0, 0, InsetsManager.getInsetValue(mSectionId, true, false, true, true))
        }
        mLoaders.clear()
        Settings.getGbsettingsSectionsWidgetsorder(mSectionId).mapNotNullTo(mLoaders) { createWidgetLoader(it) }
        mLoaders.forEach { it.loadWidget() }
    }

    /**
     * The loader of a widget, by its type; null for a type the app does not know
     */
    private fun createWidgetLoader(widgetId: String): WidgetLoader? {
        val context = requireActivity()
        return when (WidgetsSettings.getGbsettingsWidgetsType(widgetId)) {
            "article_visual_cards" -> WidgetLoaderArticleVisualCards(context, widgetId, this)
            "article_immersive_card_banner" -> WidgetLoaderArticleImmersiveCardBanner(context, widgetId, this)
            "video_visual_cards" -> WidgetLoaderVideoVisualCards(context, widgetId, this)
            "video_immersive_card_banner" -> WidgetLoaderVideoImmersiveCardBanner(context, widgetId, this)
            "map_visual_list" -> WidgetLoaderMapVisualList(context, widgetId, this)
            "map_immersive_card_banner" -> WidgetLoaderMapImmersiveCardBanner(context, widgetId, this)
            "podcast_list_grenadine_play" -> WidgetLoaderPodcastListGrenadinePlay(context, widgetId, this)
            "about_text" -> WidgetLoaderAboutText(context, widgetId, this)
            else -> null
        }
    }

    /**
     * A widget's rows changed: the list shows the rows of all the widgets, in their order
     */
    override fun onWidgetItemsRefreshed(loader: WidgetLoader) {
        mAdapter.addListData(mLoaders.flatMap { it.widgetItems }, false)
    }

    companion object {
        private const val ARG_SECTION_ID = "section_id"

        fun newInstance(sectionId: String) = HomeWidgetsFragment().apply { arguments = bundleOf(ARG_SECTION_ID to sectionId) }
    }
}

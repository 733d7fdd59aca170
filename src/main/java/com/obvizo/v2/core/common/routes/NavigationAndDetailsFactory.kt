package com.obvizo.v2.core.common.routes

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.obvizo.v2.R
import com.obvizo.v2.core.articles.list.fragments.ArticleListClassicEnrichedGrenadineFragment
import com.obvizo.v2.core.articles.list.fragments.ArticleListCondensedFragment
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.activities.RootActivity
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.events.list.fragments.EventListCondensedFragment
import com.obvizo.v2.core.common.views.categories.filters.CategoryFiltersListFragment
import com.obvizo.v2.core.forms.fragments.FormSectionFragment
import com.obvizo.v2.core.html.fragments.CustomClassicFragment
import com.obvizo.v2.core.html.utils.PluginParams
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.detail.activities.MapsDetailGrenadineActivity
import com.obvizo.v2.core.maps.list.fragments.MapsSplitBottomSheetPagerFragment
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailActivity
import com.obvizo.v2.core.sounds.list.fragments.SoundListGrenadineFragment
import com.obvizo.v2.core.videos.detail.activities.VideoDetailActivity
import com.obvizo.v2.core.widgets.fragments.HomeWidgetsFragment
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.TemplateType

/**
 * Where the app's screens are made: the screen of each kind of section, and the detail screens of their items
 */
object NavigationAndDetailsFactory {

    /**
     * The screen of a section, by its type and template; null for a section that has no screen of its own (click-to)
     */
    @JvmStatic
    @JvmOverloads
    fun createSectionFragment(sectionId: String, subsectionIndex: Int = 0): Fragment? {
        return when (Settings.getGbsettingsSectionsType(sectionId)) {
            ModuleType.FORM -> FormSectionFragment.newInstance(sectionId)
            ModuleType.HOME -> HomeWidgetsFragment.newInstance(sectionId)
            ModuleType.PLUGIN -> CustomClassicFragment.newInstance(sectionId, subsectionIndex, ModuleType.PLUGIN,
                PluginParams().apply { setAllMethodsAccess(true) }, null, "")
            ModuleType.ARTICLE -> if (Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1) CategoryFiltersListFragment.newInstance(sectionId, subsectionIndex)
                else createSectionListFragment(sectionId, subsectionIndex)
            ModuleType.EVENT -> EventListCondensedFragment.newInstance(sectionId, subsectionIndex)
            ModuleType.SOUND -> createSectionListFragment(sectionId, subsectionIndex)
            ModuleType.MAP -> MapsSplitBottomSheetPagerFragment.newInstance(sectionId, subsectionIndex, Settings.getGbsettingsSectionsTemplate(sectionId))
            else -> null
        }
    }

    /**
     * Shows a section's screen over the current one, sliding in from the side
     */
    @JvmStatic
    fun pushSectionFragment(activity: RootActivity, sectionId: String, fragment: Fragment) {
        activity.pushFragment(sectionId, fragment, R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation,
            R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation, true)
    }

    /**
     * The list of a section's subsection, by the section's template (what CategoryFiltersListFragment shows under its filters)
     */
    @JvmStatic
    fun createSectionListFragment(sectionId: String, subsectionIndex: Int): Fragment? {
        return when (Settings.getGbsettingsSectionsTemplate(sectionId)) {
            TemplateType.ARTICLE_LIST_CONDENSED -> ArticleListCondensedFragment.newInstance(sectionId, subsectionIndex)
            TemplateType.ARTICLE_LIST_CLASSIC_ENRICHED_GRENADINE -> ArticleListClassicEnrichedGrenadineFragment.newInstance(sectionId, subsectionIndex)
            TemplateType.SOUND_LIST_GRENADINE -> SoundListGrenadineFragment.newInstance(sectionId, subsectionIndex)
            else -> null
        }
    }

    /**
     * The article detail screen, paging through the items of a list from the one at index (see DetailSwipeActivity)
     */
    @JvmStatic
    @JvmOverloads
    fun createArticleDetailIntent(sectionId: String?, items: List<out GBItem?>, index: Int, context: Context?, subsectionIndex: Int = 0): Intent {
        DataManager.instance().putItemsInCacheForDetails(items)
        return Intent(context, ArticleDetailActivity::class.java)
            .putExtra(DetailSwipeActivity.EXTRA_SECTION_ID, sectionId)
            .putExtra(DetailSwipeActivity.EXTRA_SUBSECTION_INDEX, subsectionIndex)
            .putStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS, ArrayList(items.mapNotNull { it?.id }))
            .putExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, index)
    }

    /**
     * The sound detail screen, paging through the sounds of a list from the one at index. The service is what the
     * sound section plays: podcasts are the only one, so all sounds open the podcast detail.
     */
    @JvmStatic
    @JvmOverloads
    fun createSoundDetailIntent(sectionId: String?, items: List<out GBItem?>, index: Int, context: Context?,
                                @Suppress("UNUSED_PARAMETER") service: SettingsConstants.Service, subsectionIndex: Int = 0): Intent {
        DataManager.instance().putItemsInCacheForDetails(items)
        return Intent(context, SoundPodcastDetailActivity::class.java)
            .putExtra(DetailSwipeActivity.EXTRA_SECTION_ID, sectionId)
            .putExtra(DetailSwipeActivity.EXTRA_SUBSECTION_INDEX, subsectionIndex)
            .putStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS, ArrayList(items.mapNotNull { it?.id }))
            .putExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, index)
    }

    /**
     * The map-point detail screen, paging through the map points of a list (its other items left out) from the one at index
     */
    @JvmStatic
    fun createMapDetailIntent(sectionId: String?, items: List<out GBItem?>?, index: Int, context: Context?): Intent {
        val maps = items.orEmpty().filterIsInstance<GBMaps>()
        DataManager.instance().putItemsInCacheForDetails(maps)
        return Intent(context, MapsDetailGrenadineActivity::class.java)
            .putExtra(DetailSwipeActivity.EXTRA_SECTION_ID, sectionId)
            .putStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS, ArrayList(maps.map { it.id }))
            .putExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, maps.indexOf(items?.getOrNull(index)).coerceAtLeast(0))
    }

    /**
     * The video detail screen, paging through the items of a list from the one at index
     */
    @JvmStatic
    fun createVideoDetailIntent(sectionId: String?, items: List<out GBItem?>, index: Int, context: Context?): Intent {
        DataManager.instance().putItemsInCacheForDetails(items)
        return Intent(context, VideoDetailActivity::class.java)
            .putExtra(DetailSwipeActivity.EXTRA_SECTION_ID, sectionId)
            .putStringArrayListExtra(DetailSwipeActivity.EXTRA_ITEMS_IDS, ArrayList(items.mapNotNull { it?.id }))
            .putExtra(DetailSwipeActivity.EXTRA_SELECTED_ITEM, index)
    }
}

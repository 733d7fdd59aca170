/*
 * Builds the pages of the map bottom sheet. The base pager adapter is set up for the map module
 * and calls createFragmentTemplate to get each page's fragment, which is chosen by template type.
 * Every page receives the same onItemsRetrieved callback, so each one reports its loaded items and
 * subsection index to whoever created the adapter.
 */
package com.obvizo.v2.core.maps.list.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.obvizo.v2.core.common.adapters.GBFragmentStatePagerAdapter
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.maps.list.fragments.MapsListSplitFragment
import com.obvizo.v2.core.maps.list.fragments.MapsListVisualFragment
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.TemplateType

class MapBottomSheetPagerAdapter(
    fm: FragmentManager,
    sectionId: String,
    type: TemplateType?,
    private val onItemsRetrieved: (ArrayList<GBItem?>, Int) -> Unit
) : GBFragmentStatePagerAdapter(fm, sectionId, type, ModuleType.MAP) {

    override fun createFragmentTemplate(sectionId: String?, subsectionIndex: Int, template: TemplateType, position: Int): Fragment =
        when (template) {
            TemplateType.MAP_LIST_VISUAL -> MapsListVisualFragment.newInstance(sectionId, subsectionIndex, onItemsRetrieved)
            // Only MAP_LIST_SPLIT gives the split layout; any other template falls back to the
            // visual list.
            TemplateType.MAP_LIST_SPLIT -> MapsListSplitFragment.newInstance(sectionId, subsectionIndex, onItemsRetrieved)
            else -> MapsListVisualFragment.newInstance(sectionId, subsectionIndex, onItemsRetrieved)
        }
}

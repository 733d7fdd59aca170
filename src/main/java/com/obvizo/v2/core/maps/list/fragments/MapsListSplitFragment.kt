package com.obvizo.v2.core.maps.list.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.maps.list.adapters.MapsListSplitRecyclerAdapter

/**
 * The rows of a map section's points in its bottom sheet (split template): a tap opens the point's detail; each page
 * of points loaded is handed to the host, which pins them on the map
 */
class MapsListSplitFragment : AbsAutomaticLoadMoreListFragment() {

    private var onItemsRetrieved: ((ArrayList<GBItem?>, Int) -> Unit)? = null

    companion object {
        fun newInstance(sectionId: String?, subsectionIndex: Int, onItemsRetrieved: (ArrayList<GBItem?>, Int) -> Unit): Fragment =
            MapsListSplitFragment().apply {
                createBundle(sectionId, subsectionIndex)
                this.onItemsRetrieved = onItemsRetrieved
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pulling down drags the sheet, not a refresh
        swipeLayout.setRefreshEnabled(false)
    }

    override fun itemsRetrieved(container: IDataManager.ItemsContainer) {
        super.itemsRetrieved(container)
        onItemsRetrieved?.invoke(getmItemsList(), mSubsectionIndex)
    }

    override fun processOnCellClick(view: View?, indicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {
        startActivity(NavigationAndDetailsFactory.createMapDetailIntent(mSectionId, getmItemsList(), position, activity))
        NavigationAnimationUtils.overrideForwardAnimation(requireActivity(), mSectionId)
    }

    override fun generateAdapter(context: Context?, sectionId: String): GBBaseRecyclerAdapter<*> = MapsListSplitRecyclerAdapter(requireContext(), sectionId)
}

/*
 * Shows one subsection of maps as a visual list inside the map pager. When the view is created, it
 * subscribes to the activity-scoped browsing mode view model, turns off both swipe gestures and
 * sets the bottom inset. Each time items load, the base class updates the list first, and then the
 * optional callback receives the current items and the subsection index. Tapping a cell opens map
 * details for the whole list at the tapped position, using the section's forward animation.
 * newInstance is the intended entry point because it fills the arguments bundle and sets the
 * callback.
 */
package com.obvizo.v2.core.maps.list.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.common.viewmodels.BrowsingModeViewModel
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.maps.list.adapters.MapsListVisualRecyclerAdapter
import kotlinx.coroutines.launch

class MapsListVisualFragment : AbsAutomaticLoadMoreListFragment() {

    private lateinit var mBrowsingModeViewModel: BrowsingModeViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init viewmodel
        mBrowsingModeViewModel = ViewModelProvider(requireActivity()).get(BrowsingModeViewModel::class.java)
        viewLifecycleOwner.lifecycleScope.launch {
            // Observation runs while the view is at least STARTED and is cancelled below that, so
            // it restarts after each stop and start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mBrowsingModeViewModel.observeOnViewCreated(this@MapsListVisualFragment)
            }
        }

        // Disable pull-to-refresh and pull-to-load-more on this layout.
        swipeLayout.setLoadMoreEnabled(false)
        // The list can't be refreshed or extended by swipe gestures.
        swipeLayout.setRefreshEnabled(false)
    }

    companion object {
        fun newInstance(sectionId: String?, subsectionIndex: Int, onItemsRetrieved: (ArrayList<GBItem?>, Int) -> Unit) =
            MapsListVisualFragment().apply {
                createBundle(sectionId, subsectionIndex)
                // The callback is kept only in a field and not in the bundle, so a fragment
                // rebuilt with the no-argument constructor keeps it null and reports nothing.
                this.onItemsRetrieved = onItemsRetrieved
            }
    }

    override fun remainItemsUntilLoadMore() = 2

    override fun onChangedBottomInset() {
        super.onChangedBottomInset()
        // The inset uses the non-bottom value and adds both the additional height and the overlay
        // height, whether or not the keyboard is open.
        val bottomInset = InsetsManager.getInsetValue(
            mSectionId,
            isBottom = false,
            onlyWhenKeyboardOpened = false,
            withAdditionalHeight = true,
            withOverlayHeight = true
        )
        mSwipeLayout.setmBottomInset(bottomInset)
    }

    /*
     ***********************************************************
     * Callbacks
     ************************************************************
     */

    private var onItemsRetrieved: ((ArrayList<GBItem?>, Int) -> Unit)? = null

    override fun itemsRetrieved(container: IDataManager.ItemsContainer) {
        super.itemsRetrieved(container)
        // This runs after super, so the list it passes already holds the newly retrieved items.
        onItemsRetrieved?.invoke(getmItemsList(), mSubsectionIndex)
    }

    /*
     ***********************************************************
     * Actions
     ************************************************************
     */

    override fun processOnCellClick(view: View?, indicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {
        // A negative position, such as -1, is ignored, so no detail intent is built from an
        // invalid index.
        if (position < 0) return
        startActivity(
            NavigationAndDetailsFactory.createMapDetailIntent(mSectionId, getmItemsList(), position, activity)
        )
        // The transition is overridden right after the activity starts so the section's forward
        // animation replaces the default one.
        NavigationAnimationUtils.overrideForwardAnimation(requireActivity(), mSectionId)
    }

    /*
     ***********************************************************
     * Adapter
     ************************************************************
     */

    override fun generateAdapter(context: Context?, sectionId: String): GBBaseRecyclerAdapter<*> = MapsListVisualRecyclerAdapter(requireContext(), sectionId)
    /**
     * This jumps to the first item without smooth scrolling.
     */
    override fun recyclerViewScrollToTop() = recyclerView.scrollToPosition(0)
}

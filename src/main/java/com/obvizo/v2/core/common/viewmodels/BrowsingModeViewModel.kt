package com.obvizo.v2.core.common.viewmodels

import androidx.lifecycle.ViewModel
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Shared by the root screen and its sections: a tap on the tab of the section shown brings its list back to the top
 */
class BrowsingModeViewModel : ViewModel() {

    private val scrollToTopRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Called by the root screen when the tab of the section shown is tapped again
     */
    fun requestScrollToTop() {
        scrollToTopRequests.tryEmit(Unit)
    }

    /**
     * Brings the list back to its top on each request, while the caller's coroutine runs (it never returns)
     */
    suspend fun observeOnViewCreated(fragment: AbsAutomaticLoadMoreListFragment) {
        scrollToTopRequests.collect { fragment.recyclerViewScrollToTop() }
    }
}

/*
 * Feeds walkthrough steps to a pager, with each page a WalkthroughStepPolaroidView inside a
 * WalkthroughPolaroidViewHolder. The step list is handed to WalkthroughBaseAdapter.
 */
package com.obvizo.v2.core.walkthrough.adapters

import android.view.ViewGroup
import com.obvizo.v2.core.data.models.settings.GBSettingsWalkthroughStep
import com.obvizo.v2.core.walkthrough.views.WalkthroughStepPolaroidView

class WalkthroughPolaroidPagerAdapter(stepsList: List<GBSettingsWalkthroughStep>) : WalkthroughBaseAdapter<WalkthroughPolaroidPagerAdapter.WalkthroughPolaroidViewHolder>(stepsList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalkthroughPolaroidViewHolder {
        // viewType is ignored, so every page gets the same kind of view.
        return WalkthroughPolaroidViewHolder(WalkthroughStepPolaroidView(parent.context))
    }

    class WalkthroughPolaroidViewHolder(view: WalkthroughStepPolaroidView) : WalkthroughBaseViewHolder<WalkthroughStepPolaroidView>(view)
}

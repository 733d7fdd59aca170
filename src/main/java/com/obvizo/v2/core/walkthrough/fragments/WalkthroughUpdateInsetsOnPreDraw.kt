package com.obvizo.v2.core.walkthrough.fragments

import com.obvizo.v2.core.data.models.settings.GBSettingsWalkthroughStep

import java.util.ArrayList

// Posted before the fragment's view is drawn, so the insets are applied to the steps then
class WalkthroughUpdateInsetsOnPreDraw(private val fragment: WalkthroughFragment,
                                       private val stepsList: ArrayList<GBSettingsWalkthroughStep>) : Runnable {
    override fun run() {
        // Only forwards the steps; what the insets change is up to the fragment's updateInsets.
        fragment.updateInsets(stepsList)
    }
}

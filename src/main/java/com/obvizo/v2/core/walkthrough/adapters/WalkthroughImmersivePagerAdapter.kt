/*
 * Walkthrough adapter for the immersive page style, building each page as a
 * WalkthroughStepImmersiveView in code. It adds an effect image overlay on top of the base binding
 * and ties its visibility to the step image.
 */
package com.obvizo.v2.core.walkthrough.adapters

import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsWalkthroughStep
import com.obvizo.v2.core.walkthrough.views.WalkthroughStepImmersiveView

class WalkthroughImmersivePagerAdapter(stepsList: List<GBSettingsWalkthroughStep>) : WalkthroughBaseAdapter<WalkthroughImmersivePagerAdapter.WalkthroughImmersiveViewHolder>(stepsList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalkthroughImmersiveViewHolder {
        // viewType is ignored; every page uses the same view class.
        return WalkthroughImmersiveViewHolder(WalkthroughStepImmersiveView(parent.context))
    }

    class WalkthroughImmersiveViewHolder(view: WalkthroughStepImmersiveView) : WalkthroughBaseViewHolder<WalkthroughStepImmersiveView>(view)

    override fun onBindViewHolderExtension(
        viewHolder: WalkthroughImmersiveViewHolder,
        position: Int,
        stepSettings: GBSettingsWalkthroughStep
    ) {
        val view = viewHolder.view

        // render effect
        UiUtils.buildEffectImageOverlay(stepSettings.effectImage, view.mEffectImage, 0)

        // show the effect only when the step image is shown
        view.mEffectImage.visibility = if (view.mStepImage.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }
}

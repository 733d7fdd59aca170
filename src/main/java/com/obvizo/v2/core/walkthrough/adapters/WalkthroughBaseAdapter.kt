/*
 * Shared RecyclerView adapter for walkthrough pages, one item per step in the given list.
 * onBindViewHolder applies the parts every step layout has: alignment, optional image, title,
 * description and vertical insets. It then calls onBindViewHolderExtension so subclasses can bind
 * their own views afterwards. Subclasses supply onCreateViewHolder and a holder whose view is a
 * WalkthroughBaseView.
 */
package com.obvizo.v2.core.walkthrough.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.models.GBMargin
import com.obvizo.v2.core.data.models.settings.GBSettingsWalkthroughStep
import com.obvizo.v2.core.walkthrough.views.WalkthroughBaseView

abstract class WalkthroughBaseAdapter<ViewHolder : WalkthroughBaseAdapter.WalkthroughBaseViewHolder<*>> (private val stepsList: List<GBSettingsWalkthroughStep>) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Read on every bind; changing it affects only views bound afterwards unless the adapter is
     * notified.
     */
    var mInsets = GBMargin()

    open class WalkthroughBaseViewHolder<out ViewType : WalkthroughBaseView>(val view: ViewType) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = stepsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stepData = stepsList[position]
        val view = holder.view

        // Stored on the view so it knows which step it shows after recycling.
        view.mViewPosition = position

        // Gravity flags from both axes are OR-ed, so, for example, a centered vertical and start
        // horizontal alignment give one combined gravity.
        val contentContainerGravity = stepData.contentAlign.verticalGravity or stepData.contentAlign.horizontalGravity
        view.mStepContentContainer.gravity = contentContainerGravity

        // image
        val urlValid = Utils.isStringValid(stepData.media.image.imageUrl)
        // Both branches set visibility because recycled views may keep the state of a previous
        // step.
        if (urlValid) {
            view.mStepImage.visibility = View.VISIBLE
            // The bitmap is loaded synchronously on the binding thread.
            view.mStepImage.setImageBitmap(GBImageLoader.init().loadBitmap(stepData.media.image.imageUrl, GBImageLoader.BitmapOriginType.SETTINGS, -1, -1))
        } else {
            view.mStepImage.visibility = View.GONE
        }

        // Title
        val title = view.mStepTitle
        title.text = stepData.title
        title.visibility = if (Utils.isStringValid(stepData.title)) View.VISIBLE else View.GONE
        title.setGBSettingsFont(stepData.stepTitleFont)
        title.gravity = stepData.contentAlign.horizontalGravity

        // Description
        val description = view.mStepDescription
        description.text = stepData.description
        description.visibility = if (Utils.isStringValid(stepData.description)) View.VISIBLE else View.GONE
        description.setGBSettingsFont(stepData.stepDescriptionFont)
        description.gravity = stepData.contentAlign.horizontalGravity

        // apply margin
        val layoutParams = view.mStepContentScrollView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = mInsets.getMarginTop()
        layoutParams.bottomMargin = mInsets.getMarginBottom()
        // Reassigning the params makes the view pick up the new margins.
        view.mStepContentScrollView.layoutParams = layoutParams

        // Runs last, so subclasses see the base bindings already applied and may override them.
        onBindViewHolderExtension(holder, position, stepData)
    }

    /**
     * Hook for subclasses to bind extra step data to the ViewHolder
     */
    protected open fun onBindViewHolderExtension(viewHolder: ViewHolder, position: Int, stepSettings: GBSettingsWalkthroughStep) {}
}

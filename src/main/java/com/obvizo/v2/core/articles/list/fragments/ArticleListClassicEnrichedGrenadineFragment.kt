/*
 * Shows a section's article list with the enriched Grenadine cell layout, on top of the base list
 * fragment that loads more items automatically. newInstance stores the section id and subsection
 * index, which the later callbacks read back through mSectionId and getSubsectionIndex(). When the
 * view is built, the section's margins from Settings are applied to the template. A tapped cell
 * opens the detail screen over the whole loaded list at that item's place, and each resume rebinds
 * every row.
 */
package com.obvizo.v2.core.articles.list.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.adapters.ArticlesListClassicEnrichedGrenadineAdapter
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.data.Settings

/**
 *  Fragment for the article list section
 */
class ArticleListClassicEnrichedGrenadineFragment : AbsAutomaticLoadMoreListFragment() {

    companion object {
        /**
         * Use this rather than the bare constructor: createBundle sets the section id and
         * subsection index before the fragment is returned.
         */
        fun newInstance(sectionId: String, subsectionIndex: Int): ArticleListClassicEnrichedGrenadineFragment {
            val fragment = ArticleListClassicEnrichedGrenadineFragment()
            fragment.createBundle(sectionId, subsectionIndex)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Margins are read per section; setTemplateMargins takes them in left, top, right, bottom
        // order, not the order they are read here.
        val top: Int = Settings.getGbsettingsSectionsMarginTop(mSectionId, true)
        val bottom: Int = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true)
        val right: Int = Settings.getGbsettingsSectionsMarginRight(mSectionId, true)
        val left: Int = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true)
        setTemplateMargins(left, top, right, bottom, true)
        return view
    }

    override fun processOnCellClick(view: View?, indicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {
        // The index comes from matching the cell's data in the loaded list with indexOf, not from
        // position; a null indicator throws here.
        val clickedIndex = getmItemsList().indexOf(indicator!!.objectData)

        // The whole loaded list is passed with the clicked index, so the detail screen receives
        // every article, not only the tapped one.
        this.startActivity(NavigationAndDetailsFactory.createArticleDetailIntent(mSectionId, getmItemsList(), clickedIndex, context, getSubsectionIndex()))
        NavigationAnimationUtils.overrideForwardAnimation(requireActivity(), mSectionId)
    }

    override fun generateAdapter(context: Context?, sectionId: String?): GBBaseRecyclerAdapter<*> {
        // The context parameter is ignored; requireContext() throws if the fragment is not
        // attached.
        return ArticlesListClassicEnrichedGrenadineAdapter(requireContext(), sectionId, getSubsectionIndex())
    }

    override fun onResume() {
        super.onResume()
        // Redraws every row each time the fragment resumes, such as when returning from the detail
        // screen.
        recyclerAdapter.notifyDataSetChanged()
    }
}

/*
 * Shows an event-list section as a condensed list fed by the automatic load-more base fragment.
 * newInstance stores the section and subsection in the arguments, and onCreateView applies the
 * section's margins from the settings. generateAdapter supplies the adapter that groups events by
 * start day, and a tap hands the event's URL to the links manager.
 */
package com.obvizo.v2.core.events.list.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.events.list.adapters.EventListCondensedAdapter
import com.obvizo.v2.data.Settings

/**
 *  Fragment for the event list section
 */
class EventListCondensedFragment : AbsAutomaticLoadMoreListFragment() {

    companion object {
        fun newInstance(sectionId: String, subsectionIndex: Int): EventListCondensedFragment {
            val fragment = EventListCondensedFragment()
            fragment.createBundle(sectionId, subsectionIndex)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Each margin is read with the same true flag. They are read top, bottom, right, left, but
        // setTemplateMargins takes them as left, top, right, bottom.
        val top: Int = Settings.getGbsettingsSectionsMarginTop(mSectionId, true)
        val bottom: Int = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true)
        val right: Int = Settings.getGbsettingsSectionsMarginRight(mSectionId, true)
        val left: Int = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true)
        setTemplateMargins(left, top, right, bottom, true)
        return view
    }

    // An event has no detail screen of its own: its page opens
    override fun processOnCellClick(view: View?, indicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {
        // A null indicator, or data that is not a GBEvent, passes a null URL on to processLink.
        GBLinksManager.instance().processLink(requireActivity(), (indicator?.objectData as? GBEvent)?.url, mSectionId, false)
    }

    override fun generateAdapter(context: Context?, sectionId: String?): GBBaseRecyclerAdapter<*> {
        return EventListCondensedAdapter(requireContext(), sectionId)
    }
}

/*
 * Shows a sound section's podcast list on the automatic load-more list base. newInstance packs the
 * section id and subsection index into the fragment. This fragment supplies the adapter, the
 * section margins and the handling of cell taps.
 */
package com.obvizo.v2.core.sounds.list.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import com.obvizo.v2.core.sounds.list.adapters.SoundListGrenadineAdapter
import com.obvizo.v2.data.Settings

/**
 * The podcast list of a sound section: its sounds, each with its play button, page after page
 */
class SoundListGrenadineFragment : AbsAutomaticLoadMoreListFragment() {

    companion object {
        fun newInstance(sectionId: String, subsectionIndex: Int): SoundListGrenadineFragment {
            val fragment = SoundListGrenadineFragment()
            fragment.createBundle(sectionId, subsectionIndex)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Applied after the base has built the view, with every margin read using the same true
        // flag.
        setTemplateMargins(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), Settings.getGbsettingsSectionsMarginTop(mSectionId, true),
            Settings.getGbsettingsSectionsMarginRight(mSectionId, true), Settings.getGbsettingsSectionsMarginBottom(mSectionId, true), true)
        return view
    }

    /**
     * The tap goes to the adapter's listener for that position. The cast expects the adapter that
     * generateAdapter builds.
     */
    override fun processOnCellClick(view: View?, indicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {
        (recyclerAdapter as SoundListGrenadineAdapter).getOnCellClickListener(position).onClick(view)
    }

    override fun generateAdapter(context: Context?, sectionId: String?): GBBaseRecyclerAdapter<*> {
        // Uses requireContext rather than the given context; requireContext throws if the fragment
        // is detached.
        return SoundListGrenadineAdapter(requireContext(), sectionId, getSubsectionIndex())
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row each time the screen returns.
        recyclerAdapter.notifyDataSetChanged()
    }
}

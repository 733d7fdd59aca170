/*
 * Hosts a section's filters band above a child list fragment. A filter choice arrives through
 * notifyChangeSubsection, which stores the index in the arguments and swaps in the matching list.
 * Because the arguments hold both the section id and the subsection index, a recreated fragment
 * reopens on the last chosen subsection.
 */
package com.obvizo.v2.core.common.views.categories.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.obvizo.v2.R
import com.obvizo.v2.core.common.activities.RootActivity
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.data.Settings

/**
 * A section's list under its category filters band: choosing a filter shows the list of that subsection, its × the whole section's
 */
class CategoryFiltersListFragment : Fragment(), RootActivity.SubsectionChangeListener {

    companion object {
        private const val ARG_SECTION_ID = "section_id"
        private const val ARG_SUBSECTION_INDEX = "subsection_index"

        fun newInstance(sectionId: String, subsectionIndex: Int) = CategoryFiltersListFragment().apply {
            arguments = bundleOf(ARG_SECTION_ID to sectionId, ARG_SUBSECTION_INDEX to subsectionIndex)
        }
    }

    /**
     * Read on every access; this throws if the arguments carry no section id.
     */
    private val mSectionId: String get() = requireArguments().getString(ARG_SECTION_ID)!!
    private var mSubsectionIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSubsectionIndex = requireArguments().getInt(ARG_SUBSECTION_INDEX)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.category_filters_fragment, container, false)
        view.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CategoryFilters>(R.id.category_filters).apply {
            initUI(mSectionId, this@CategoryFiltersListFragment)
            setItemSelected(mSubsectionIndex)
        }
        // A list already in the container, such as one the child manager restored after
        // recreation, is kept rather than replaced.
        if (childFragmentManager.findFragmentById(R.id.category_list_container) == null) {
            showList()
        }
    }

    override fun notifyChangeSubsection(subsectionIndex: Int) {
        mSubsectionIndex = subsectionIndex
        // The index is written back to the arguments because onCreate rereads it from there when
        // the fragment is recreated.
        requireArguments().putInt(ARG_SUBSECTION_INDEX, subsectionIndex)
        showList()
    }

    private fun showList() {
        // When the factory gives no fragment, the list already shown stays in place.
        NavigationAndDetailsFactory.createSectionListFragment(mSectionId, mSubsectionIndex)?.let {
            childFragmentManager.beginTransaction().replace(R.id.category_list_container, it).commit()
        }
    }
}

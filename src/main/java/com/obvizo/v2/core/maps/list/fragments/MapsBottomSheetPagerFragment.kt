package com.obvizo.v2.core.maps.list.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.views.GBViewPager
import com.obvizo.v2.core.common.views.bottomsheet.GBBottomSheet
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.maps.list.adapters.MapBottomSheetPagerAdapter
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * A map section's screen: the section's title bar, the map of the points, and a bottom sheet over it holding the
 * lists of the points (a page per subsection, in the template given). The map shows the points of the list shown.
 * The subclass sets the sheet up ([configureBottomSheet]) and fits it to what covers the screen ([updateViewInsets]).
 */
abstract class MapsBottomSheetPagerFragment : Fragment() {

    protected var mSectionId = ""
    protected var mUnderNavbarHeight = 0
    protected lateinit var mBackground: View
    protected lateinit var mapContainer: View
    protected lateinit var mapListFragment: MapListFragment
    protected lateinit var bottomSheet: GBBottomSheet
    protected lateinit var pager: ViewPager

    /**
     * The arguments of the screen: the section and the subsection shown first
     */
    fun createBundle(sectionId: String?, subsectionIndex: Int) = Bundle().apply {
        putString(ARG_SECTION_ID, sectionId)
        putInt(ARG_SUBSECTION_INDEX, subsectionIndex)
    }

    abstract fun configureBottomSheet()

    abstract fun updateViewInsets()

    abstract fun isMapSliderEnabled(): Boolean

    abstract fun isMapButtonEnabled(): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mSectionId = requireArguments().getString(ARG_SECTION_ID) ?: ""
        val view = inflater.inflate(R.layout.maps_bottom_sheet_pager_fragment, container, false)
        mBackground = view.findViewById(R.id.maps_background)
        mBackground.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId))
        mapContainer = view.findViewById(R.id.maps_map_container)
        bottomSheet = view.findViewById(R.id.maps_bottom_sheet)
        NavbarUtils.generateNavbar(requireActivity(), mSectionId, -1, false, false, view.findViewById(R.id.maps_navbar_container))
        mUnderNavbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId)

        mapListFragment = childFragmentManager.findFragmentById(R.id.maps_map_container) as? MapListFragment
            ?: MapListFragment.newInstance(mSectionId).also { childFragmentManager.beginTransaction().add(R.id.maps_map_container, it).commitNow() }

        pager = GBViewPager(requireContext()).apply { id = R.id.maps_pager }
        pager.adapter = MapBottomSheetPagerAdapter(childFragmentManager, mSectionId,
            requireArguments().getSerializable(ARG_TEMPLATE_TYPE) as SettingsConstants.TemplateType?, ::onItemsRetrieved)
        pager.currentItem = requireArguments().getInt(ARG_SUBSECTION_INDEX)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val page = pager.adapter!!.instantiateItem(pager, position) as AbsAutomaticLoadMoreListFragment
                mapListFragment.setPoints(page.getmItemsList())
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureBottomSheet()
        InsetsManager.getScreenState(mSectionId).observe(viewLifecycleOwner) { updateViewInsets() }
    }

    /**
     * A list got its points: the map shows them when the list is the one shown
     */
    private fun onItemsRetrieved(items: ArrayList<GBItem?>, subsectionIndex: Int) {
        if (subsectionIndex == pager.currentItem) {
            mapListFragment.setPoints(items)
        }
    }

    companion object {
        private const val ARG_SECTION_ID = "section_id"
        private const val ARG_SUBSECTION_INDEX = "subsection_index"
        private const val ARG_TEMPLATE_TYPE = "templateType"
    }
}

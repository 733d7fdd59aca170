/*
 * Runs a bottom sheet pager over a map in a split layout. configureBottomSheet sets the sheet up
 * with a half-expanded stop and the pager as content. updateViewInsets then waits for the sheet to
 * be measured and picks a three-stop or a two-stop layout. In both layouts, full expansion hides
 * the map container and shadow and gives the sheet a sharp shape.
 */
package com.obvizo.v2.core.maps.list.fragments

import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isVisible
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import com.google.android.material.bottomsheet.BottomSheetBehavior

class MapsSplitBottomSheetPagerFragment : MapsBottomSheetPagerFragment() {

    companion object {
        /**
         * Reuses the base bundle and adds the template type under the "templateType" key.
         */
        fun newInstance(sectionId: String?, subsectionIndex: Int, templateType: SettingsConstants.TemplateType) =
            MapsSplitBottomSheetPagerFragment().apply {
                arguments = createBundle(sectionId, subsectionIndex).apply {
                    putSerializable("templateType", templateType)
                }
            }
    }

    /**
     * Gives 90 dp in pixels plus the section's inset value, which is used as the peek height of
     * the three-stop layout.
     */
    private fun getCollapsedHeight() = getPx(90) + InsetsManager.getInsetValue(mSectionId)

    override fun configureBottomSheet() {
        bottomSheet.apply {
            setHalfExpandedEnabled()
            init(mSectionId, 6)
            setContent(pager)
            setFadeEffectEnabled(false)
            setContentBelowGrapple(false)
            // Apply the expanded offset again once the background has been measured
            OneShotPreDrawListener.add(mBackground) {
                setExpandedOffset(mUnderNavbarHeight, false)
            }
            setExpandedOffset(mUnderNavbarHeight, false)
            enableCustomShadow(true)
            // Posting delays expandHalf until the calls queued before it have run.
            post { expandHalf() }
        }
    }

    override fun updateViewInsets() {
        with(mapListFragment) {
            setMapPaddingTop(mUnderNavbarHeight)
        }

        // A zero height means the sheet is not yet measured, so the choice of layout is retried
        // before the next draw.
        if (bottomSheet.height == 0) {
            // BottomSheet need to be measured, so we postpone layout to the first frame.
            OneShotPreDrawListener.add(bottomSheet) {
                updateViewInsets()
            }
            return
        }

        val screenState = InsetsManager.getScreenState(mSectionId).value
        // The sheet falls back to two stops when the player or banner is on screen, or when 40% of
        // its height is below the collapsed height. For example, a 500 px sheet gives 200, so a
        // 250 px collapsed height selects two levels.
        val useTwoLevels =
            screenState?.transversalPlayerState == InsetsManager.OnScreenVisibility.VISIBLE
                || screenState?.bannerAdState == InsetsManager.OnScreenVisibility.VISIBLE
                || bottomSheet.height * 0.5f * 0.8 < getCollapsedHeight()

        if (useTwoLevels) configure2LevelsBottomSheet()
        else configure3LevelsBottomSheet()
    }

    private fun configure3LevelsBottomSheet() = bottomSheet.run {
        // A fully expanded sheet is left where it is; otherwise the map's bottom padding follows
        // the half-expanded height.
        if (!isExpanded()) {
            expandHalf()
            mapListFragment.setMapPaddingBottom(halfExpandedHeight().toInt())
        }
        setHalfExpandedEnabled()
        setCollapsedHeight(getCollapsedHeight())
        onSlideChange {
            mapListFragment.setMapPaddingBottom(bottomSheetBehavior.peekHeight)
        }
        onStateChange { state ->
            mapContainer.isVisible = state != BottomSheetBehavior.STATE_EXPANDED
            enableCustomShadow(state != BottomSheetBehavior.STATE_EXPANDED)
            setShape(
                if (state == BottomSheetBehavior.STATE_EXPANDED) GBUIShape(GBUIShape.ShapeType.SHARP)
                else GBUISettingsHelper.buildGBUIShape(Settings.getGbsettingsSectionsShape(mSectionId))
            )
        }
    }

    private fun configure2LevelsBottomSheet() = bottomSheet.run {
        onStateChange { state ->
            mapContainer.isVisible = state != BottomSheetBehavior.STATE_EXPANDED
            enableCustomShadow(state != BottomSheetBehavior.STATE_EXPANDED)
            setShape(
                if (state == BottomSheetBehavior.STATE_EXPANDED) GBUIShape(GBUIShape.ShapeType.SHARP)
                else GBUISettingsHelper.buildGBUIShape(Settings.getGbsettingsSectionsShape(mSectionId))
            )
        }

        // The peek height is half the sheet, so an 800 px sheet peeks at 400 px.
        setCollapsedHeight((height * 0.5f).toInt())
        if (!isExpanded()) {
            collapse()
            mapListFragment.setMapPaddingBottom(bottomSheetBehavior.peekHeight)
        }
        setContentAlpha(1f)
        onSlideChange { }
    }

    override fun isMapSliderEnabled() = false
    override fun isMapButtonEnabled() = false

}

package com.obvizo.v2.core.common.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.TemplateType

/**
 * The pages of a section of this module (none for a section of another): one per subsection (the first being the
 * whole section), each showing the template given, else the section's
 */
abstract class GBFragmentStatePagerAdapter(
    fm: FragmentManager,
    private val sectionId: String,
    private val type: TemplateType?,
    private val moduleType: ModuleType
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The page of a subsection
     */
    abstract fun createFragmentTemplate(sectionId: String?, subsectionIndex: Int, template: TemplateType, position: Int): Fragment

    override fun getCount(): Int = if (Settings.getGbsettingsSectionsType(sectionId) == moduleType) Settings.getGbsettingsSectionsSubsectionsCount(sectionId) else 0

    override fun getItem(position: Int): Fragment =
        createFragmentTemplate(sectionId, position, type ?: Settings.getGbsettingsSectionsTemplate(sectionId), position)
}

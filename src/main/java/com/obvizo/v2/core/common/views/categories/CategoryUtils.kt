/*
 * Works out pixel sizes for a section's category bar from the section's category template and its
 * settings. getCategoryHeight takes a base height per template, either from a dimension resource
 * or from the tags, labels or filters helper, and adds a sorting tab height when more than one
 * sorting target is enabled. getImmersiveMinimalTagTopPadding builds on that height. It combines
 * it with the collapsed navbar height, depending on the section's margins, navbar transparency and
 * the template background colour read by getCategoryBackgroundColor. displayCategoryOnNavbar is a
 * plain template check that uses no settings.
 */
package com.obvizo.v2.core.common.views.categories

import android.content.Context
import com.obvizo.v2.R
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.views.categories.filters.CategoryFilters
import com.obvizo.v2.core.common.views.categories.labels.CategoryLabels
import com.obvizo.v2.core.common.views.categories.tags.CategoryTags
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

object CategoryUtils {

    fun getCategoryHeight(
        context: Context,
        template: SettingsConstants.CategoryTemplate,
        sectionsId: String?
    ): Int {
        // A null sectionsId reaches the tags, labels and filters helpers as an empty string.
        // ICON_CIRCLEBAND and any other template not listed start from 0.
        var height: Int = when (template) {
            SettingsConstants.CategoryTemplate.CIRCLEBAND -> {
                context.resources.getDimensionPixelOffset(R.dimen.circleband_height)
            }
            SettingsConstants.CategoryTemplate.PAGER -> {
                context.resources.getDimensionPixelOffset(R.dimen.pager_dot_indicator_container_height)
            }
            SettingsConstants.CategoryTemplate.DROPDOWN -> {
                context.resources.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height)
            }
            SettingsConstants.CategoryTemplate.TAGS -> CategoryTags.getTagsHeight(
                context,
                sectionsId ?: ""
            )
            SettingsConstants.CategoryTemplate.LABELS -> CategoryLabels.getLabelsHeight(
                context,
                sectionsId ?: ""
            )
            SettingsConstants.CategoryTemplate.FILTERS -> CategoryFilters.getFiltersHeight(
                context,
                sectionsId ?: ""
            )
            else -> 0
        }

        // The sorting settings are read with the raw, possibly null id. With one or zero enabled
        // targets nothing is added. For example, PAGER with two targets returns
        // pager_dot_indicator_container_height plus sorting_tab_height.
        Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionsId).let { enabledTargets ->
            // if sorting is enabled we should add the height
            if (enabledTargets.size > 1) {
                height += context.resources.getDimensionPixelOffset(R.dimen.sorting_tab_height)
            }
        }
        return height
    }

    fun getImmersiveMinimalTagTopPadding(
        context: Context,
        template: SettingsConstants.CategoryTemplate,
        sectionId: String
    ): Int {
        // Each margin is read with true as the second argument, and zero or negative values count
        // as no margin. Only when all four are at most 0 can the padding drop below navbar plus
        // category height.
        return if ( // Section has no margins
            Settings.getGbsettingsSectionsMarginTop(sectionId, true) <= 0
            && Settings.getGbsettingsSectionsMarginBottom(sectionId, true) <= 0
            && Settings.getGbsettingsSectionsMarginLeft(sectionId, true) <= 0
            && Settings.getGbsettingsSectionsMarginRight(sectionId, true) <= 0
        ) {
            // A transparent navbar wins first and gives 0. Next, a template background colour of
            // exactly 0 gives only the collapsed navbar height. Otherwise the result matches the
            // margin branch below.
            if (NavbarUtils.isNavbarTransparent(sectionId)) {
                0
            } else if (getCategoryBackgroundColor(sectionId, template) == 0) {
                NavbarUtils.getCollapsedNavbarHeight(sectionId)
            } else {
                NavbarUtils.getCollapsedNavbarHeight(sectionId) + getCategoryHeight(
                    context,
                    template,
                    sectionId
                )
            }

        } else {
            NavbarUtils.getCollapsedNavbarHeight(sectionId) + getCategoryHeight(
                context,
                template,
                sectionId
            )
        }
    }

    /**
     * CIRCLEBAND has no case here and returns 0, so in the padding calculation it is handled like
     * a template with no background colour.
     */
    private fun getCategoryBackgroundColor(
        sectionsId: String,
        template: SettingsConstants.CategoryTemplate
    ): Int {
        return when (template) {
            SettingsConstants.CategoryTemplate.PAGER -> {
                Settings.getGbsettingsSectionsCategoriesPagerBackgroundcolor(
                    sectionsId
                )
            }
            SettingsConstants.CategoryTemplate.DROPDOWN -> {
                Settings.getGbsettingsSectionsCategoriesDropdownBackgroundcolor(sectionsId)
            }
            SettingsConstants.CategoryTemplate.TAGS -> Settings.getGbsettingsSectionsCategoriesTagsBackgroundcolor(
                sectionsId
            )
            SettingsConstants.CategoryTemplate.LABELS -> Settings.getGbsettingsSectionsCategoriesLabelsBackgroundcolor(
                sectionsId
            )
            SettingsConstants.CategoryTemplate.FILTERS -> Settings.getGbsettingsSectionsCategoriesFiltersbandBackgroundColor(
                sectionsId
            )
            SettingsConstants.CategoryTemplate.ICON_CIRCLEBAND -> Settings.getGbsettingsSectionsCategoriesIconcircleBackgroundcolor(
                sectionsId
            )
            else -> 0
        }
    }

    /**
     * True for PAGER, DROPDOWN, ICON_CIRCLEBAND and any template other than the four excluded.
     */
    fun displayCategoryOnNavbar(template: SettingsConstants.CategoryTemplate): Boolean {
        return template != SettingsConstants.CategoryTemplate.CIRCLEBAND
                && template != SettingsConstants.CategoryTemplate.TAGS
                && template != SettingsConstants.CategoryTemplate.LABELS
                && template != SettingsConstants.CategoryTemplate.FILTERS
    }
}

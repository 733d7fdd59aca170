package com.obvizo.v2.core.common.views.categories.labels

import android.content.Context
import com.obvizo.v2.R
import com.obvizo.v2.data.Settings

/**
 * The band of a section's subsections shown as labels (CategoryLabelCell)
 */
object CategoryLabels {

    /**
     * Height of the band: a label's title and the band's paddings (a larger bottom one when the selection bar shows)
     */
    fun getLabelsHeight(context: Context, sectionId: String): Int {
        val cell = CategoryLabelCell(context)
        cell.categoryTitleView.setGBSettingsFont(Settings.getGbsettingsSectionsCategoriesLabelsCellTitleFont(sectionId))
        val bottomPadding = if (Settings.getGbsettingsSectionsCategoriesLabelsCellSelectedBorderColor(sectionId) == 0)
            R.dimen.category_labels_bottom_padding_no_border else R.dimen.category_labels_bottom_padding_with_border
        return context.resources.getDimensionPixelOffset(R.dimen.category_labels_top_padding) +
                cell.categoryTitleView.textViewDimension.h + context.resources.getDimensionPixelOffset(bottomPadding)
    }
}

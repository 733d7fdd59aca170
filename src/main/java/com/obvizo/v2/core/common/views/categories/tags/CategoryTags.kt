package com.obvizo.v2.core.common.views.categories.tags

import android.content.Context
import com.obvizo.v2.R
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings

/**
 * The band of a section's subsections shown as tags
 */
object CategoryTags {

    /**
     * Height of the band: a tag's title (categories.tags.cell.titleFont) and the band's vertical paddings
     */
    fun getTagsHeight(context: Context, sectionId: String): Int {
        val tagCell = Settings.getGbsettingsSections(sectionId)?.path("categories")?.path("tags")?.path("cell")
        val title = GBTextView(context)
        title.setGBSettingsFont(GBSettingsFont(Settings.getObject(tagCell, "titleFont")))
        return title.textViewDimension.h + 2 * context.resources.getDimensionPixelOffset(R.dimen.category_tags_vertical_padding)
    }
}

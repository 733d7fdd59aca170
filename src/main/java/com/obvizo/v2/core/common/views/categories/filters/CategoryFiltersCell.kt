/*
 * A wrap-content filter cell inflates category_filters_cell into itself and styles its title,
 * shape, colours and shadow from the section's filters-band settings. initUI must run first
 * because it stores the section id. Until then mSectionId is null, and every settings read in
 * configureSelectedItem and configureNormalItem gets that null id. setSelected switches between
 * the selected and normal looks, each re-reading colours and shadow. For ROUND shapes, a layout
 * listener replaces the shape with a custom radius of half the measured height, because the height
 * is only known after layout.
 */
package com.obvizo.v2.core.common.views.categories.filters

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.getDp
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.data.Settings

class CategoryFiltersCell : GBBackgroundViewV2 {

    /**
     * All three constructors inflate the same way. The layout must contain a GBTextView with id
     * category_title, or the lateinit field stays unset.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.category_filters_cell, this, true).apply {
                clipChildren = false
                mCategoryTitleView = (this.findViewById(R.id.category_title))
                // With attachToRoot true, inflate returns this cell, so clipChildren and these
                // MarginLayoutParams are set on the cell itself.
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.category_filters_cell, this, true).apply {
                clipChildren = false
                mCategoryTitleView = (this.findViewById(R.id.category_title))
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.category_filters_cell, this, true).apply {
                clipChildren = false
                mCategoryTitleView = (this.findViewById(R.id.category_title))
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
    }

    lateinit var mCategoryTitleView: GBTextView
        private set
    /**
     * Stays null until initUI, and every settings lookup in this class passes it as is.
     */
    private var mSectionId: String? = null

    fun initUI(sectionId: String) {
        mSectionId = sectionId
        val titleFont =
            Settings.getGbsettingsSectionsCategoriesFiltersbandCellTitlefont(sectionId)
        // The selected title colour is stored on the font object, so a later setSelectedColor on
        // the title view can switch to it.
        titleFont.selectedColor =
            Settings.getGbsettingsSectionsCategoriesFiltersbandCellSelectedtitlecolor(sectionId)
        mCategoryTitleView.setGBSettingsFont(titleFont)

        val settingsShape = Settings.getGbsettingsSectionsCategoriesFiltersbandShape(mSectionId)
        setSettingsShape(settingsShape)

        // The cell always starts in the normal look, whatever isSelected was before initUI.
        configureNormalItem()

        if (settingsShape.type == GBUIShape.ShapeType.ROUND) {
            // Once the height is known, make the round shape fully rounded
            addOnLayoutChangeListener { _, left, top, right, bottom, _, oldTop, _, oldBottom ->
                val newHeight = bottom - top
                val oldHeight = oldBottom - oldTop
                // Only a change in height triggers reshaping, and the listener stays registered,
                // so later height changes recompute the radius. For example, a 40 px cell gets
                // radius (40 / 2).getDp(), the value 20 passed through getDp.
                if (oldHeight != newHeight) {
                    // This changes settingsShape itself, so after the first layout its type is
                    // CUSTOM with the computed radius.
                    settingsShape.type = GBUIShape.ShapeType.CUSTOM
                    settingsShape.radius = (newHeight / 2).getDp()
                    setSettingsShape(settingsShape)
                    // The shadow is redrawn for the new shape only when the cell has a border or
                    // background colour, the same condition under which the configure methods
                    // leave the shadow enabled.
                    if (borderColor != 0 || bgColor != 0) {
                        val gbsettingsShadow =
                            Settings.getGbsettingsSectionsCategoriesFiltersbandShadow(mSectionId)
                        setSettingsShadow(gbsettingsShadow, settingsShape)
                    }
                }
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            configureSelectedItem()
        } else {
            configureNormalItem()
        }
    }

    private fun configureSelectedItem() {
        bgColor = Settings.getGbsettingsSectionsCategoriesFiltersbandCellSelectedbackgroundColor(mSectionId)
        borderColor = Settings.getGbsettingsSectionsCategoriesFiltersbandCellSelectedbordercolor(mSectionId)
        val shadow = Settings.getGbsettingsSectionsCategoriesFiltersbandShadow(mSectionId)
        // A cell with neither fill nor border colour gets its shadow turned off.
        if (bgColor == 0 && borderColor == 0) {
            shadow.enabled = false
        }
        val gbsettingsShape = Settings.getGbsettingsSectionsCategoriesFiltersbandShape(mSectionId)
        setSettingsShadow(shadow, gbsettingsShape)
        // Uses the selectedColor placed on the title font in initUI.
        mCategoryTitleView.setSelectedColor()
    }

    private fun configureNormalItem() {
        bgColor = Settings.getGbsettingsSectionsCategoriesFiltersbandCellBackgroundColor(mSectionId)
        borderColor = Settings.getGbsettingsSectionsCategoriesFiltersbandCellBordercolor(mSectionId)
        val shadow = Settings.getGbsettingsSectionsCategoriesFiltersbandShadow(mSectionId)
        // Same rule as the selected state: no fill and no border means no shadow.
        if (bgColor == 0 && borderColor == 0) {
            shadow.enabled = false
        }
        val gbsettingsShape = Settings.getGbsettingsSectionsCategoriesFiltersbandShape(mSectionId)
        setSettingsShadow(shadow, gbsettingsShape)
        // Switches the title back to the font's normal colour.
        mCategoryTitleView.setNormalColor()
    }
}

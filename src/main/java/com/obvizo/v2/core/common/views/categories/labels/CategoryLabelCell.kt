package com.obvizo.v2.core.common.views.categories.labels

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.doOnPreDraw
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.Settings

/**
 * A RelativeLayout that inflates category_label_cell into itself and shows a category title with a
 * separator bar whose width grows or shrinks when selection changes.
 */
class CategoryLabelCell : RelativeLayout {

    /**
     * Set in every constructor right after inflation, so the lookups always run against the
     * just-inflated layout.
     */
    val container: RelativeLayout
    val categoryTitleView: GBTextView
    val separatorView: View

    companion object {
        /**
         * Length in milliseconds of each separator width animation.
         */
        val ANIMATION_DURATION = 300L
    }

    /**
     * The three constructors repeat the same inflate-and-lookup steps because each must assign the
     * val fields itself.
     */
    constructor (context: Context) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.category_label_cell, this, true)

        container = findViewById(R.id.cell_container)
        categoryTitleView = findViewById(R.id.category_title)
        separatorView = findViewById(R.id.category_separator)
    }

    constructor (context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(this.context).inflate(R.layout.category_label_cell, this, true)

        container = findViewById(R.id.cell_container)
        categoryTitleView = findViewById(R.id.category_title)
        separatorView = findViewById(R.id.category_separator)
    }

    constructor (context: Context, attributeSet: AttributeSet?, style: Int) : super(
            context,
            attributeSet,
            style
    ) {
        LayoutInflater.from(this.context).inflate(R.layout.category_label_cell, this, true)

        container = findViewById(R.id.cell_container)
        categoryTitleView = findViewById(R.id.category_title)
        separatorView = findViewById(R.id.category_separator)
    }

    /**
     * Styles the title and separator from the settings of the given section; call it before
     * toggling selection so the selected title color is already set.
     */
    fun initUI(sectionId : String) {
        categoryTitleView.apply {
            val settingsFont = Settings.getGbsettingsSectionsCategoriesLabelsCellTitleFont(sectionId)
            // The selected color is stored on the font before it is applied, so setSelectedColor
            // can switch to it later.
            settingsFont.selectedColor = Settings.getGbsettingsSectionsCategoriesLabelsCellSelectedTitleColor(sectionId)
            setGBSettingsFont(settingsFont)

            val selectionBarColor = Settings.getGbsettingsSectionsCategoriesLabelsCellSelectedBorderColor(sectionId)

            // A transparent bar color hides the separator; this method does not make it visible
            // again.
            if (selectionBarColor == Color.TRANSPARENT) {
                separatorView.visibility = View.GONE
            }

            separatorView.apply {
                setBackgroundColor(selectionBarColor)
                clipToOutline = true
                // With clipToOutline set, the bar is clipped to the section's configured shape.
                outlineProvider = GBUiUtils.createShapeOutlineProvider(
                        separatorView.context, GBUISettingsHelper.buildGBUIShape(
                        Settings.getGbsettingsSectionsCategoriesLabelsShape(sectionId)))
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        if (selected) categoryTitleView.setSelectedColor()
        else categoryTitleView.setNormalColor()

        // The animation needs a measured width, so wait for layout if there is none yet
        if (this.width > 0)
            this@CategoryLabelCell.animateSeparator()
        else {
            // Runs once, just before the next draw, when the width is known.
            doOnPreDraw {
                this@CategoryLabelCell.animateSeparator()
            }
        }
    }

    private fun animateSeparator() {

        // When selected, the bar grows from 0 to the title width, otherwise it shrinks back; for a
        // 120 px title it goes 0 to 120 over 300 ms. isSelected is read when the animation starts,
        // so a deferred run uses the state at that moment.
        val fromValue = if (isSelected) 0 else categoryTitleView.width
        val toValue = if (isSelected) categoryTitleView.width else 0

        val animator = ValueAnimator.ofInt(fromValue, toValue)
        animator.addUpdateListener {
            val border = separatorView.layoutParams
            border.width = it.animatedValue as Int
            // Reassigning layoutParams makes each new width take effect on the next layout pass.
            separatorView.layoutParams = border
        }
        animator.duration = ANIMATION_DURATION
        animator.start()
    }
}

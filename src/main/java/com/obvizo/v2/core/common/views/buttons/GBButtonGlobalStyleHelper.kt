/*
 * Applies a GBSettingsButton to a GBButtonIcon: a GradientDrawable background, padding, a minimum
 * height and the title's text style. startHelperButton wraps the button, and either public method
 * then styles it. The icon variant also loads an icon bitmap tinted with the title color and sizes
 * it. The level picks dimension resources: 1 and 2 get their own minimum heights and font sizes,
 * while any other value gets no minimum height and the level 3 font size.
 */
package com.obvizo.v2.core.common.views.buttons

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.data.SettingsConstants

/**
 * Styles a button from its settings. Level 1 is the main button, 2 the secondary one, 3 a text button;
 * the level gives the title size and the minimum height.
 */
class GBButtonGlobalStyleHelper private constructor(private val button: GBButtonIcon) {

    fun styleButtonWithLevel(level: Int, settings: GBSettingsButton) {
        // Always uses the default V2 shape rule, whereas the icon variant lets the caller pass its
        // own rule.
        styleButton(level, settings, SettingsConstants.defaultButtonV2ShapeRule)
    }

    /**
     * Styles the button and shows the settings icon of the key before its title, tinted like the title
     * @param iconSize in pixels
     * @param shapeRule gives the button's shape from the shape of its settings
     */
    @JvmOverloads
    fun styleButtonWithLevelAndIcon(
        level: Int,
        settings: GBSettingsButton,
        iconKey: String,
        iconSize: Int,
        shapeRule: SettingsConstants.ButtonShapeRule = SettingsConstants.defaultButtonV2ShapeRule
    ) {
        styleButton(level, settings, shapeRule)
        button.iconView.apply {
            setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon(iconKey, settings.titleColor)))
            // The cast throws unless the icon holds LinearLayout params; they are edited and
            // assigned back so that the new size and end margin take effect.
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                width = iconSize
                height = iconSize
                marginEnd = resources.getDimensionPixelSize(R.dimen.gbbuttonicon_padding)
            }
            visibility = View.VISIBLE
        }
    }

    private fun styleButton(level: Int, settings: GBSettingsButton, shapeRule: SettingsConstants.ButtonShapeRule) {
        val context = button.context
        val resources = button.resources

        val background = settings.background
        button.background = GradientDrawable().apply {
            // An enabled gradient replaces the flat fill, and the fill's opacity is then not used;
            // otherwise the flat color is drawn with the settings' opacity applied.
            if (background.gradient?.isEnabled == true) {
                colors = background.gradient.colors
            } else {
                setColor(GBUiUtils.addOpacityOnColor(GBUIColor(background.color), background.opacity).toInt())
            }
            // The shape rule maps the settings shape to the button's shape before it is turned
            // into a pixel radius.
            cornerRadius = GBUiUtils.getRadiusForShape(context, shapeRule.getButtonShape(settings.shape))
            // Border size is in dp and is converted to pixels for the stroke width.
            setStroke(GBUiUtils.convertDpToPixel(settings.border.size, context), settings.border.color)
        }
        val padding = resources.getDimensionPixelSize(R.dimen.gbbutton_padding)
        button.setPadding(padding, padding, padding, padding)
        button.minimumHeight = when (level) {
            1 -> resources.getDimensionPixelSize(R.dimen.gbbutton_lvl1_min_height)
            2 -> resources.getDimensionPixelSize(R.dimen.gbbutton_lvl2_min_height)
            else -> 0
        }

        button.textView.apply {
            setGBSettingsFont(settings.titleFont)
            setTextColor(settings.titleColor)
            isAllCaps = settings.isUppercase
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                when (level) {
                    1 -> R.dimen.gbbutton_lvl1_font_size
                    2 -> R.dimen.gbbutton_lvl2_font_size
                    else -> R.dimen.gbbutton_lvl3_font_size
                }
            ))
        }
    }

    companion object {
        @JvmStatic
        fun startHelperButton(button: GBButtonIcon) = GBButtonGlobalStyleHelper(button)
    }
}

/*
 * Abstract banner card cell that fills the base cell's content area with a fixed layout and then
 * sizes and styles it from its UI params. The constructor inflates the layout and binds the three
 * lateinit views, so initUI, which uses them, must run after construction. initUI sets a size
 * derived from the screen, padding, RTL direction, an effect overlay and a transparent background.
 * The shape, border and shadow hooks pass the params to the base class's manage helpers. The
 * nested params class adds an effect image loaded per widget id.
 */
package com.obvizo.v2.core.common.views.grenadine.immersive.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.models.settings.GBSettingsEffectImage
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.views.WidgetGrenadineCommonCell

abstract class WImmersiveCardBannerCell<T : WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams> : WidgetGrenadineCommonCell<T> {

    private val ID = R.layout.widget_immersive_card_banner_cell

    lateinit var mBackgroundImageView: GBImageView
    lateinit var mEffectImageView: View
    lateinit var mContentContainer: GBLinearLayout


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // Attaching to cellContent means the findViewById calls below find views inside that
        // container.
        LayoutInflater.from(context).inflate(ID , cellContent, true)

        mBackgroundImageView = findViewById(R.id.immersive_cell_background)
        mEffectImageView = findViewById(R.id.immersive_cell_effect_image)
        mContentContainer = findViewById(R.id.immersive_cell_content_container)
    }


    override fun initUI(uiParameters: T) {
        super.initUI(uiParameters)

        // Replaces any earlier layout params with a fixed size. For example, a 1080 px screen, 16
        // spacing and 20 px side margins give 756 + 16 - 40 = 732 wide.
        layoutParams = ViewGroup.MarginLayoutParams(cellWidth, cellHeight)

        cellBackgroundView.shouldClipOnChild = true

        mContentContainer.setIsRtl(uiParameters.mIsRtl)

        val cellPadding = uiParameters.cellPadding
        mContentContainer.setPadding(cellPadding, cellPadding, cellPadding, cellPadding)

        val effectImage = uiParameters.mEffectImage
        val effectView = mEffectImageView
        // Uses the same background shape that applyShape applies, so the overlay's corner radius
        // follows the cell's corners.
        val radius = GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(uiParameters.mBackgroundShape)).toInt()
        UiUtils.buildEffectImageOverlay(effectImage, effectView, radius)

        bgColor = Color.TRANSPARENT
    }

    override fun applyShape() {
        manageCellShape(uiParameters.mBackgroundShape)
    }

    override fun applyBorder() {
        manageCellBorder(uiParameters.cellBorder)
    }

    override fun applyShadow() {
        // Clears any earlier shadow first, so a disabled shadow or one drawn on the widget leaves
        // none on the cell.
        cellBackgroundView.virtualShadow = null
        // Comparing with == false also skips the case where shadowOnWidget is null.
        if (uiParameters.mShadow?.isEnabled == true && uiParameters.shadowOnWidget == false) {
            manageCellShadow(uiParameters.mShadow!!, uiParameters.mBackgroundShape)
        }
    }

    // 70% of the screen width, adjusted by spacing and horizontal margins
    private val cellWidth: Int
        get() = (UiUtils.getScreenWidth(context) * 0.7 + uiParameters.cellSpacing - uiParameters.mMarginLeft - uiParameters.mMarginRight).toInt()

    /**
     * Half the screen height, e.g. 2000 px gives 1000.
     */
    private val cellHeight: Int
        get() = (UiUtils.getScreenHeight(context) * 0.5).toInt()

    override fun applyParentsClips() {
        // Clipping is turned off up to the parent, or only on this view when the parent is not a
        // View.
        GBUiUtils.setParentsClipsUntil(this, false, if (parent is View) parent as View else this)
    }

    open class WImmersiveCardBannerCellUIParams : GrenadineWidgetUIParams() {
        var mEffectImage = GBSettingsEffectImage()
            private set

        override fun generateWidgetParameters(sectionId: String?, widgetId: String?): GrenadineWidgetUIParams {
            super.generateWidgetParameters(sectionId, widgetId)
            // Runs after the base params are built and returns this same instance.
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsImmersivecardEffectimage(widgetId)
            mDefaultBitmap = UiUtils.generateColorBitmap(Color.parseColor("#F1F1F1"))
            return this
        }
    }
}

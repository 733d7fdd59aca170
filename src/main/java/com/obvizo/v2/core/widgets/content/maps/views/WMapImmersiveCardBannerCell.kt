/*
 * A card banner cell for map content. It builds on the generic immersive card banner cell by
 * inflating its own layout into the inherited content container, binding the child views in
 * findViews and styling them in initUI from a parameters object. The nested parameters class reads
 * fonts, action icon colors, info line templates and toolbar and address flags from
 * WidgetsSettings for one widget id, then returns itself. generateWidgetParameters should
 * therefore run before initUI, or the fonts stay at their defaults. Every lateinit view field is
 * set only in findViews, so initUI must come after it.
 */
package com.obvizo.v2.core.widgets.content.maps.views

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.grenadine.immersive.ImmersiveCardBannerLinesLimits
import com.obvizo.v2.core.common.views.grenadine.immersive.views.WImmersiveCardBannerCell
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.widgets.WidgetsSettings

class WMapImmersiveCardBannerCell : WImmersiveCardBannerCell<WMapImmersiveCardBannerCell.WMapImmersiveCardBannerCellUIParameters> {


    /**
     * Layout resource that the constructor inflates into the inherited mContentContainer.
     */
    private val ID: Int = R.layout.widget_map_immersive_card_banner_cell_content

    /**
     * Assigned only in findViews; reading any of these fields earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mImageActionIcon: GBImageView
    lateinit var mDistance: GBTextView
    lateinit var mInfosTopView: GBTextView
    lateinit var mTitleView: ItemTitleView
    lateinit var mInfosBottom1View: GBTextView
    lateinit var mBottomInfoContainer: GBRelativeLayout
    lateinit var mBottomInfoIcon: GBImageView
    lateinit var mBottomInfoText: GBTextView



    /********************************************************************************************
     *
     * CONSTRUCTORS
     *
     *******************************************************************************************/

    constructor(context: Context) : this(context, null)
    /**
     * The shorter constructors chain down to the three-argument one, passing null attrs and a
     * defStyleAttr of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // Uses layout params that the superclass already gave the container, and makes it fill the
        // cell's height before the content is added.
        mContentContainer.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // attachToRoot is true, so the inflated views are added straight into mContentContainer
        // rather than returned detached.
        LayoutInflater.from(context).inflate(ID, mContentContainer, true)
    }



    /**
     * The ids are looked up in this cell's whole hierarchy, which includes the layout inflated
     * into the content container.
     */
    override fun findViews() {

        mImageActionIcon = findViewById(R.id.immersive_cell_action_icon)
        mDistance = findViewById(R.id.immersive_cell_distance)
        mInfosTopView = findViewById(R.id.immersive_cell_infosTop)
        mTitleView = findViewById(R.id.immersive_cell_title)
        mInfosBottom1View = findViewById(R.id.immersive_cell_infosBottom1)
        mBottomInfoContainer = findViewById(R.id.immersive_cell_bottomInfo_container)
        mBottomInfoIcon = findViewById(R.id.immersive_cell_bottomInfo_icon)
        mBottomInfoText = findViewById(R.id.immersive_cell_bottomInfo_address)
    }


    override fun initUI(uiParameters: WMapImmersiveCardBannerCellUIParameters) {
        super.initUI(uiParameters)
        // The action icon and the distance badge share the same background: black at 60% opacity,
        // with a corner radius taken from the configured background shape.
        mImageActionIcon.background = UiUtils.createRectangleBackground(UiUtils.addOpacity(Color.BLACK, 0.6f), uiParameters.mBackgroundShape.getRadiusBasedOnType(false))
        mDistance.background = UiUtils.createRectangleBackground(UiUtils.addOpacity(Color.BLACK, 0.6f), uiParameters.mBackgroundShape.getRadiusBasedOnType(false))

        mInfosTopView.apply {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mInfosFont)
            // Line caps come from ImmersiveCardBannerLinesLimits, so this cell uses the same
            // limits as the other immersive banner cells.
            maxLines = ImmersiveCardBannerLinesLimits.infoTopLines()
        }

        mTitleView.apply {
            initWidgetUI(uiParameters.mWidgetId)
            // Font, line cap and ellipsis go on the inner titleView, so a long title ends in an
            // ellipsis after the allowed lines.
            titleView.setGBSettingsFont(uiParameters.mTitleFont)
            titleView.maxLines = ImmersiveCardBannerLinesLimits.titleLines()
            titleView.ellipsize = TextUtils.TruncateAt.END
        }

        mInfosBottom1View.apply {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mSubtitleFont)
            maxLines = ImmersiveCardBannerLinesLimits.infoBottom1Lines()
        }

        // Only the layout direction is set on the container; the bottom info icon gets no styling
        // in this method.
        mBottomInfoContainer.apply {
            setIsRtl(uiParameters.mIsRtl)
        }

        mBottomInfoText.apply {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mTextFont)
        }

    }



    /**
     * Holds the per-widget settings this cell needs, on top of the base banner parameters.
     */
    class WMapImmersiveCardBannerCellUIParameters :
            WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams() {


        /**
         * Both colors stay 0 until generateWidgetParameters fills them.
         */
        var mActionIconColor: Int = 0
            private set
        var mActionIconSelectedColor: Int = 0
            private set

        var mInfosTopEnabled: Boolean = false
            private set
        var mInfosFont: GBSettingsFont = GBSettingsFont()
            private set

        private var mAuthorFont: GBSettingsFont = GBSettingsFont()

        var mInfosTopTemplate: String = ""
            private set

        var mInfosBottom1Enabled: Boolean = false
            private set
        var mInfosBottom1Template: String = ""
            private set

        private var mInfosBottom2Template: String = ""
        /**
         * Unlike the other flags, the address is shown by default.
         */
        var mShowAddress: Boolean = true
            private set

        var mShowToolbar: Boolean = false
            private set


        override fun generateWidgetParameters(sectionId: String?, widgetId: String?): WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams {
            // The base parameters are filled first. The four fonts assigned next are base-class
            // fields, so the values read here are the ones kept.
            super.generateWidgetParameters(sectionId, widgetId)

            mInfosFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardInfosfont(widgetId)
            mTitleFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardTitlefont(widgetId)
            mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardSubtitlefont(widgetId)
            mTextFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardTextfont(widgetId)

            mActionIconColor = WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconColor(widgetId)
            mActionIconSelectedColor = WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconSelectedcolor(widgetId)

            //infos top
            mInfosTopEnabled = WidgetsSettings.getGbsettingsWidgetsInfostopEnabled(widgetId)
            mInfosTopTemplate = WidgetsSettings.getGbsettingsWidgetsInfostopTemplate(widgetId)

            //infos bottom
            mInfosBottom1Enabled = WidgetsSettings.getGbsettingsWidgetsInfosbottomEnabled(widgetId)
            mInfosBottom1Template = WidgetsSettings.getGbsettingsWidgetsInfosbottomTemplate(widgetId)

            //toolbar and address
            mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowToolbar(widgetId)
            mShowAddress = WidgetsSettings.getGbsettingsWidgetsShowAddress(widgetId)


            // Returns this same instance under the base parameters type, so a caller that needs
            // the map-specific fields has to cast it.
            return this
        }
    }


}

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


    private val ID: Int = R.layout.widget_map_immersive_card_banner_cell_content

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
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        mContentContainer.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        LayoutInflater.from(context).inflate(ID, mContentContainer, true)
    }



    override fun findViews() {

        mImageActionIcon = findViewById(R.id.immersive_cell_action_icon) as GBImageView
        mDistance = findViewById(R.id.immersive_cell_distance) as GBTextView
        mInfosTopView = findViewById(R.id.immersive_cell_infosTop) as GBTextView
        mTitleView = findViewById(R.id.immersive_cell_title) as ItemTitleView
        mInfosBottom1View = findViewById(R.id.immersive_cell_infosBottom1) as GBTextView
        mBottomInfoContainer = findViewById(R.id.immersive_cell_bottomInfo_container) as GBRelativeLayout
        mBottomInfoIcon = findViewById(R.id.immersive_cell_bottomInfo_icon) as GBImageView
        mBottomInfoText = findViewById(R.id.immersive_cell_bottomInfo_address) as GBTextView
    }


    override fun initUI(uiParameters: WMapImmersiveCardBannerCellUIParameters) {
        super.initUI(uiParameters)
        mImageActionIcon.background = UiUtils.createRectangleBackground(UiUtils.addOpacity(Color.BLACK, 0.6f), uiParameters.mBackgroundShape.getRadiusBasedOnType(false))
        mDistance.background = UiUtils.createRectangleBackground(UiUtils.addOpacity(Color.BLACK, 0.6f), uiParameters.mBackgroundShape.getRadiusBasedOnType(false))

        mInfosTopView.apply {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mInfosFont)
            maxLines = ImmersiveCardBannerLinesLimits.infoTopLines()
        }

        mTitleView.apply {
            initWidgetUI(uiParameters.mWidgetId)
            titleView.setGBSettingsFont(uiParameters.mTitleFont)
            titleView.maxLines = ImmersiveCardBannerLinesLimits.titleLines()
            titleView.ellipsize = TextUtils.TruncateAt.END
        }

        mInfosBottom1View.apply {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mSubtitleFont)
            maxLines = ImmersiveCardBannerLinesLimits.infoBottom1Lines()
        }

        mBottomInfoContainer.apply {
            setIsRtl(uiParameters.mIsRtl)
        }

        mBottomInfoText.apply {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mTextFont)
        }

    }



    class WMapImmersiveCardBannerCellUIParameters :
            WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams() {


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
        var mShowAddress: Boolean = true
            private set

        var mShowToolbar: Boolean = false
            private set


        override fun generateWidgetParameters(widgetType: String?, widgetUid: String?): WImmersiveCardBannerCell.WImmersiveCardBannerCellUIParams {
            super.generateWidgetParameters(widgetType, widgetUid)

            mInfosFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardInfosfont(widgetUid)
            mTitleFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardTitlefont(widgetUid)
            mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardSubtitlefont(widgetUid)
            mTextFont = WidgetsSettings.getGbsettingsWidgetsImmersivecardTextfont(widgetUid)

            mActionIconColor = WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconColor(widgetUid)
            mActionIconSelectedColor = WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconSelectedcolor(widgetUid)

            //infos top
            mInfosTopEnabled = WidgetsSettings.getGbsettingsWidgetsInfostopEnabled(widgetUid)
            mInfosTopTemplate = WidgetsSettings.getGbsettingsWidgetsInfostopTemplate(widgetUid)

            //infos bottom
            mInfosBottom1Enabled = WidgetsSettings.getGbsettingsWidgetsInfosbottomEnabled(widgetUid)
            mInfosBottom1Template = WidgetsSettings.getGbsettingsWidgetsInfosbottomTemplate(widgetUid)

            //toolbar and address
            mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowToolbar(widgetUid)
            mShowAddress = WidgetsSettings.getGbsettingsWidgetsShowAddress(widgetUid)


            return this
        }
    }


}

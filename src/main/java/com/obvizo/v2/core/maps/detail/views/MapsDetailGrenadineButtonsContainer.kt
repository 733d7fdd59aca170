package com.obvizo.v2.core.maps.detail.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.OneShotPreDrawListener
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.toInt
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.GBHorizontalScrollView
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinkContextBundle
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.maps.detail.fragments.MapsDetailBaseFragment.ButtonType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class MapsDetailGrenadineButtonsContainer @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GBHorizontalScrollView(context, attrs, defStyleAttr) {

    val mButtonsContainer: LinearLayout

    private val LAYOUT_ID = R.layout.maps_detail_grenadine_buttons_container
    private var mSectionId = ""
    private var mButtonsInitialized = false

    private val customButtonShapeRule: SettingsConstants.ButtonShapeRule

    init {

        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
        mButtonsContainer = findViewById(R.id.buttons_container)

        isHorizontalFadingEdgeEnabled = true
        setFadingEdgeLength(getPx(70))

        customButtonShapeRule = MultipleButtonsShapeRule()
    }

    fun initContainerAndButtons(sectionId: String, isRtl: Boolean, maps: GBMaps?) {
        // The section id, fading edges and layout listener are set only on the first call, so
        // later calls don't stack more listeners.
        if (!mButtonsInitialized) {
            mSectionId = sectionId
            // Only the edge where content overflows fades: the left in RTL, the right otherwise.
            setEnableLeftFadingEdge(isRtl)
            setEnableRightFadingEdge(!isRtl)
            // On every layout change, scroll fully to the side given by isRtl
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> fullScroll(if (isRtl) View.FOCUS_RIGHT else View.FOCUS_LEFT) }
            mButtonsInitialized = true
        }
        // If maps is null these strings become "null", but they are only read by the route button,
        // which is never shown when maps is null.
        val latitude = maps?.latitude.toString()
        val longitude = maps?.longitude.toString()

        // The route button needs the setting not to be disabled, a non-null maps and both
        // coordinates non-zero, so a point lying exactly on the equator or the prime meridian gets
        // no route button.
        val displayRoute = !Settings.getGbsettingsSectionDetailSeeRouteButtonDisabled(mSectionId)
                && maps != null && maps.latitude != 0f && maps.longitude != 0f
        val displayEmail = Utils.isStringValid(maps?.email)
        val displayPhone = Utils.isStringValid(maps?.phoneNumber)
        val displayWebSite = Utils.isStringValid(maps?.website)

        // Each Boolean adds 0 or 1, so route plus phone gives 2 and onlyOneButtonToDisplay is
        // false.
        val countButtonsToDisplay = displayRoute.toInt() + displayEmail.toInt() + displayPhone.toInt() + displayWebSite.toInt()
        val onlyOneButtonToDisplay = countButtonsToDisplay == 1

        if (displayRoute) {
            val button = createButton(ButtonType.ROUTE, Settings.getGbsettingsSectionDetailSeeroutebutton(mSectionId), maps, onlyOneButtonToDisplay)
            button.setOnClickListener {
                // The destination is "lat,long", for example daddr=48.85,2.35.
                val urlGoogleMaps = "https://maps.google.com/maps?daddr=" + latitude + "," + longitude
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogleMaps))
                button.context.startActivity(intent)
            }
            mButtonsContainer.addView(button)
        }

        // Mail, phone and website share one settings button, while route uses its own setting.
        val settingsButton = Settings.getGbsettingsSectionDetailGrenadineActionbutton(mSectionId)
        if (displayEmail) {
            mButtonsContainer.addView(createButton(ButtonType.MAIL, settingsButton, maps, onlyOneButtonToDisplay))
        }
        if (displayPhone) {
            mButtonsContainer.addView(createButton(ButtonType.TEL, settingsButton, maps, onlyOneButtonToDisplay))
        }
        if (displayWebSite) {
            mButtonsContainer.addView(createButton(ButtonType.WEBSITE, settingsButton, maps, onlyOneButtonToDisplay))
        }

        // Wait for the next pre-draw so the container is measured
        OneShotPreDrawListener.add(mButtonsContainer, LayOutButtonsOnPreDraw(mButtonsContainer, isRtl, this))
    }

    /**
     * Applies the correct layout params to size the item correctly (at most the max button width).
     * If it's the only one item, it takes the whole width minus the gutter.
     * @param itemView item to adapt
     * @param hasMarginEnd true if the item should have a right/end margin
     * @param onlyItem true is the only item of the scrollview
     */
    internal fun applyCorrectedLayoutParams(itemView: View, hasMarginEnd: Boolean, onlyItem: Boolean) {
        val itemLayoutParams = itemView.layoutParams as LinearLayout.LayoutParams
        if (onlyItem) {
            // This relies on the container's width being measured already, which is why it runs
            // from the pre-draw listener.
            itemLayoutParams.width = width - itemView.resources.getDimensionPixelSize(R.dimen.maps_detail_grenadine_gutter)
        } else {
            val maxWidthWeNeedNotToExceed = itemView.resources.getDimensionPixelSize(R.dimen.maps_detail_grenadine_max_button_width)
            // If the initial size is > to the maxWidthNeeded we correct it
            if (itemView.measuredWidth > maxWidthWeNeedNotToExceed) {
                itemLayoutParams.width = maxWidthWeNeedNotToExceed
            }
            // Margin between items
            if (hasMarginEnd) {
                // Gives an 8 spacing only to items that have a following neighbour.
                itemLayoutParams.marginEnd = getPx(8)
            }
        }
        // Setting the params again requests a new layout so the changes apply.
        itemView.layoutParams = itemLayoutParams
    }

    private fun createButton(type: ButtonType, settingsButton: GBSettingsButton, maps: GBMaps?, onlyOneButtonToDisplay: Boolean): GBButtonIcon {
        val button = GBButtonIcon(context)
        // Apply a decorator to the button to shape it and the icon background
        val decorator = GBButtonGlobalStyleHelper.startHelperButton(button)
        // Icon size is read from the res
        val iconSize = button.resources.getDimensionPixelSize(R.dimen.map_detail_icon_w)
        // Icon background shape & outline
        val buttonShapeRule = if (onlyOneButtonToDisplay) SettingsConstants.defaultButtonV2ShapeRule else customButtonShapeRule
        when (type) {
            ButtonType.ROUTE -> {
                decorator.styleButtonWithLevelAndIcon(1, settingsButton, "map", iconSize, buttonShapeRule)
                button.text = Languages.getMapGrenadineSeeRoute()
            }
            ButtonType.MAIL -> {
                decorator.styleButtonWithLevelAndIcon(1, settingsButton, "email", iconSize, buttonShapeRule)
                button.text = Languages.getMapGrenadineSendMail()
                // This button is only created when displayEmail held, which reads maps?.email, so
                // maps is expected to be non-null here.
                button.setOnClickListener { IntentUtils.sendMail(button.context, "", "", maps!!.email) }
            }
            ButtonType.TEL -> {
                decorator.styleButtonWithLevelAndIcon(1, settingsButton, "phone", iconSize, buttonShapeRule)
                button.text = Languages.getMapGrenadinePhone()
                button.setOnClickListener { IntentUtils.dialNumber(button.context, maps?.phoneNumberUrl) }
            }
            ButtonType.WEBSITE -> {
                decorator.styleButtonWithLevelAndIcon(1, settingsButton, "web", iconSize, buttonShapeRule)
                button.text = Languages.getMapGrenadineWebsite()
                button.setOnClickListener {
                    val linksManager = GBLinksManager.instance()
                    // When the link is not handled as an internal link, it opens as custom or
                    // external web instead; the cast there throws unless the button lives in an
                    // Activity context.
                    if (!linksManager.processInternalLink(maps!!.website, GBLinkContextBundle.createWebviewContext(button.context, maps.website, mSectionId))) {
                        // If the url isn't intercepted as an internal link, open it as custom or external web
                        GBLinksManager.instance().goToCustomOrExternalWeb(button.context as Activity, maps.website, mSectionId)
                    }
                }
            }
        }

        // Single line title, ellipsized at the end
        button.textView.maxLines = 1
        button.textView.ellipsize = TextUtils.TruncateAt.END

        // Use a custom min width value instead of the res minWidth
        button.minimumWidth = getPx(88)

        // Several buttons stack icon above title so they fit side by side, and a lone button keeps
        // its default layout.
        if (!onlyOneButtonToDisplay) {
            // If there is more than one button, display it in column
            button.orientation = LinearLayout.VERTICAL
            button.gravity = Gravity.CENTER
            button.setIconMargins(0, 0, 0, button.resources.getDimensionPixelSize(R.dimen.maps_detail_grenadine_button_icon_title_spacing))
            button.textView.isAllCaps = false
            button.textView.textSize = 11f
        }
        return button
    }
}

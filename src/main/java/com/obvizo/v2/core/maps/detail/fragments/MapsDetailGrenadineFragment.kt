/*
 * Builds the Grenadine detail page for one map point. onCreateView inflates the layout, applies
 * the section's margins, colors, shape and fonts, fills the title, address and distance, and wires
 * the map view, the insets observer and the shared DetailsViewModel. It also keeps two copies of
 * the action buttons: one inline in the scrolling content and one floating bar. onScroll compares
 * the scroll position with the inline copy and slides the floating bar in or out. While it does,
 * it reports the bar's visible height to InsetsManager under insetsId. formatHtml fills the raw
 * map_html template's placeholders from section settings and wraps the map point's content in it
 * for the web view.
 */
package com.obvizo.v2.core.maps.detail.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ObservableScrollView
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.dragview.DragLayoutUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.detail.activities.MapsDetailActivity
import com.obvizo.v2.core.maps.detail.views.MapsDetailGrenadineButtonsContainer
import com.obvizo.v2.core.restricted.views.RestrictedObstrusiveView
import com.obvizo.v2.data.Settings

import java.util.regex.Pattern

/**
 * The maps detail fragment of the Grenadine template.
 */
class MapsDetailGrenadineFragment : MapsDetailBaseFragment(), ObservableWebView.OnScrollChangedCallback {

    /**
     * Duration in milliseconds shared by the show and hide animations of the floating buttons bar.
     */
    private val ANIM_BUTTONS_CONTAINER_DURATION = 300L

    /**
     * Left margin read from section settings in onCreateView, used as scroll content padding and
     * by hasHorizontalMargins().
     */
    private var mMarginLeft: Int = 0
    /**
     * Top margin, used both as padding and in onScroll to turn the scroll offset into a content
     * coordinate.
     */
    private var mMarginTop: Int = 0
    private var mBackgroundViewMapview: GBBackgroundViewV2? = null
    private var mMarginRight: Int = 0
    private var mMarginBottom: Int = 0
    /**
     * Full height of the floating buttons bar. It is the translationY of the hidden state and the
     * additional inset height reported while the bar is fully shown. It is internal so
     * HideAnimatedButtonsOnPreDraw, which receives this fragment, can reach it.
     */
    internal var mButtonsContainerHeight: Int = 0
    private lateinit var mScrollViewContent: LinearLayout
    private var mAnimatedButtonsContainer: MapsDetailGrenadineButtonsContainer? = null
    private lateinit var mAnimatedButtonsContent: GBFrameLayout
    private lateinit var mContent: GBBackgroundViewV2
    /**
     * Inline buttons container inside the scrolling content. Its y plus its height is the scroll
     * threshold for showing the floating bar.
     */
    private lateinit var mContentButtonsContainer: MapsDetailGrenadineButtonsContainer
    /**
     * Root view that the show and hide animators move (translationY) and fade (alpha).
     */
    internal lateinit var mAnimatedButtonsRoot: LinearLayout
    /**
     * Target state of the last started animation, not of a finished one. Set before each animation
     * starts; the cancel listeners flip it back.
     */
    private var mAnimatedContainerVisible: Boolean = false
    /**
     * Animator set currently running. It is cancelled before an animation in the opposite
     * direction starts.
     */
    private var mViewAnimator: AnimatorSet? = null
    private val LAYOUT_ID = R.layout.maps_detail_grenadine_fragment
    /**
     * Key under which this page's screen state and additional height are read and written in
     * InsetsManager. It is sectionId + "details", set in onCreateView; empty until then.
     */
    private var insetsId: String = ""

    companion object {
        /**
         * Packs only the map id, section id, ad flag and page index into the arguments.
         * "map_index_bundle" is compared in onCreateView with the view model's selected index.
         */
        fun newInstance(sectionId: String,
                        mapsPoint: GBMaps,
                        hasAdView: Boolean,
                        index: Int): MapsDetailGrenadineFragment {
            val fragment = MapsDetailGrenadineFragment()
            val args = Bundle()
            args.putBoolean("hasAdView", hasAdView)
            args.putString("section_index", sectionId)
            args.putString("mapId", mapsPoint.id)
            args.putInt("map_index_bundle", index)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflated with container as parent but not attached; the fragment manager attaches the
        // returned view.
        val view = LayoutInflater.from(context).inflate(LAYOUT_ID, container, false)

        val title = view.findViewById<GBTextView>(R.id.map_title)
        val addressKmImg = view.findViewById<GBImageView>(R.id.map_kilometer_icon)
        val address = view.findViewById<GBTextView>(R.id.map_address)
        val distance = view.findViewById<GBTextView>(R.id.map_distance)
        val gradient = view.findViewById<View>(R.id.maps_buttons_gradient)
        mWebView = view.findViewById(R.id.map_content)
        mMapView = view.findViewById(R.id.mapview)
        mPremiumStickerView = view.findViewById(R.id.map_premium_sticker)
        mContent = view.findViewById(R.id.content_background)
        mContentCornerBackgroundView = view.findViewById(R.id.content_corner_view)
        val scrollView: ObservableScrollView = view.findViewById(R.id.map_scrollview)
        // Top padding equal to mNavbarHeight makes the content start below the navbar.
        scrollView.setPadding(0, mNavbarHeight, 0, 0)
        this.scrollView = scrollView
        val backgroundViewMapview: GBBackgroundViewV2 = view.findViewById(R.id.bkg_view_mapview)
        backgroundViewMapview.setSettingsShape(mBackgroundShape)
        backgroundViewMapview.shouldClipOnChild = true
        mBackgroundViewMapview = backgroundViewMapview
        val contentDetail = view.findViewById<GBLinearLayout>(R.id.content_detail)
        contentDetail.setIsRtl(mIsRtl)
        // All four margins are read before the content background is configured below, because
        // that setup branches on hasMargins() and hasHorizontalMargins().
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true)
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true)
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true)
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true)

        mScrollViewContent = view.findViewById(R.id.map_scrollview_content)
        // Initial padding. The insets observer below re-applies it, adding the keyboard height to
        // the bottom.
        mScrollViewContent.setPadding(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom)

        // Chooses how the content background is drawn. Any left or right margin gives a card with
        // border, shape, and a shadow when the background or border color is nonzero. No margin at
        // all, a non-sharp shape, a nonzero fully opaque background and no border show the corner
        // background view instead. Example: margins 0/0/0/0, a rounded shape and alpha 1 take the
        // second branch; a top margin of 8 alone takes neither, so only bgColor applies.
        run {
            val content = mContent
            val bgColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId)
            val bgAlpha = Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)
            content.bgColor = UiUtils.addOpacity(bgColor, bgAlpha)
            val shape = Settings.getGbsettingsSectionsShape(mSectionId)
            if (hasHorizontalMargins()) {
                // Turns off clipping along the parent chain of the content before the shadow and
                // shape are applied.
                GBUiUtils.setAllParentsClips(content, false)
                val borderColor = Settings.getGbsettingsSectionDetailBordercolor(mSectionId)
                content.borderColor = borderColor
                // A shadow is set only when there is a background or border color to cast it.
                if (bgColor != 0 || borderColor != 0) {
                    val shadow = Settings.getGbsettingsSectionsDetailShadowWithFallback(mSectionId)
                    content.setSettingsShadow(shadow, shape)
                }
                content.setSettingsShape(shape)
            } else if (!hasMargins()
                && shape.type != GBUIShape.ShapeType.SHARP
                && bgColor != 0
                && bgAlpha == 1f
                && content.borderColor == 0) {
                    mContentCornerBackgroundView?.let {
                        it.initUI(mSectionId)
                        it.visibility = View.VISIBLE
                        // With an opaque navbar, the corner view is pushed down by the collapsed
                        // navbar height so it starts below the bar.
                        if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                            it.y = NavbarUtils.getCollapsedNavbarHeight(mSectionId).toFloat()
                        }
                    }
                    // Both flags are false here, because this branch requires that no margins are
                    // set.
                    content.backgroundShapeInfo = GBBackgroundShapeInfo(
                            topLeft = hasHorizontalMargins(),
                            topRight = hasHorizontalMargins())
                    content.setSettingsShape(shape)
                }
        }

        // Reset for each new view, so onScroll starts from the hidden state.
        mAnimatedContainerVisible = false

        mAnimatedButtonsRoot = view.findViewById(R.id.maps_buttons_animated_root)
        val animatedButtonsContainer: MapsDetailGrenadineButtonsContainer = view.findViewById(R.id.maps_animated_buttons_container)
        animatedButtonsContainer.initContainerAndButtons(mSectionId, mIsRtl, mMapPoint)
        mAnimatedButtonsContainer = animatedButtonsContainer
        val animatedButtonsContent: GBFrameLayout = view.findViewById(R.id.maps_buttons_content)
        animatedButtonsContent.setIsRtl(mIsRtl)
        // Floating bar background: the section's detail list color when nonzero, otherwise the
        // global background color. Either way it uses the section's detail opacity. Example:
        // section color 0 gives the global color with that opacity.
        var buttonsBackgroundColor = Settings.getGbsettingsBackgroundcolor()
        if (Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId) != 0) {
            buttonsBackgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId)
        }
        animatedButtonsContent.setBackgroundColor(UiUtils.addOpacity(buttonsBackgroundColor, Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)))
        mAnimatedButtonsContent = animatedButtonsContent

        configureScrollView()
        scrollView?.addOnScrollChangedCallback(this)
        // Subscription items show the premium sticker. Only those that are not the full version
        // also show the obstrusive overlay, painted in the restricted-content color at opacity 1.
        if (mMapPoint?.isAvailableForSubscription == true) {
            mPremiumStickerView = view.findViewById(R.id.map_premium_sticker)
            configurePremiumSticker()
            if (mMapPoint?.isFullVersion == false) {
                val mapsObstrusiveView = view.findViewById<RestrictedObstrusiveView>(R.id.maps_obstrusive_view)
                mapsObstrusiveView.initUI(mSectionId)
                mapsObstrusiveView.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsRestrictedContentObstrusiveBackgroundColor(), 1f))
                mapsObstrusiveView.visibility = View.VISIBLE
            }
        }

        title.text = mMapPoint?.title
        title.setGBSettingsFont(Settings.getGbsettingsSectionDetailTitlefont(mSectionId))

        val subtitleFont = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId)

        address.text = mMapPoint?.address
        address.setGBSettingsFont(subtitleFont)

        addressKmImg.setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon("location")))
        addressKmImg.setColorFilter(subtitleFont.color, PorterDuff.Mode.SRC_IN)

        // The distance view keeps its layout visibility unless the map point has a non-empty
        // distance string and distance is not disabled for the section.
        val distanceVisible = mMapPoint?.distanceString != null && mMapPoint?.distanceString!!.isNotEmpty()
                && !Settings.getGbsettingsSectionDistancedisabled(mSectionId)
        if (distanceVisible) {
            distance.text = mMapPoint?.distanceString
            distance.setGBSettingsFont(subtitleFont)
            distance.visibility = View.VISIBLE
        }
        val buttonsContainer: MapsDetailGrenadineButtonsContainer = view.findViewById(R.id.maps_buttons_container)
        buttonsContainer.initContainerAndButtons(mSectionId, mIsRtl, mMapPoint)
        mContentButtonsContainer = buttonsContainer
        // Adds a one-time pre-draw listener with SquareMapViewOnPreDraw, then forwards the saved
        // state to the map view's onCreate.
        mMapView?.let {
            OneShotPreDrawListener.add(it, SquareMapViewOnPreDraw(it))
            it.onCreate(savedInstanceState)
        }
        mWebView?.setBackgroundColor(Color.TRANSPARENT)

        if (mIsRtl) {
            title.gravity = Gravity.RIGHT
            address.gravity = Gravity.RIGHT
            distance.gravity = Gravity.RIGHT
        }

        // Observes this page's screen state. On each change the bottom padding becomes
        // mMarginBottom plus the keyboard-related inset, which also includes the additional height
        // set by onScroll. Example: margin 16 and inset 300 give a bottom padding of 316.
        insetsId = mSectionId + "details"
        InsetsManager.getScreenState(insetsId).observe(viewLifecycleOwner, Observer { state ->
            val keyboardHeight = InsetsManager.getInsetValue(insetsId,
                    isBottom = false,
                    onlyWhenKeyboardOpened = true,
                    withAdditionalHeight = true,
                    withOverlayHeight = true)
            mScrollViewContent.setPadding(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom + keyboardHeight)
            // The bottom gradient is hidden while a banner ad or the transversal player is
            // visible, and shown otherwise.
            gradient.visibility = if (state.bannerAdState == InsetsManager.OnScreenVisibility.VISIBLE
                || state.transversalPlayerState == InsetsManager.OnScreenVisibility.VISIBLE) View.GONE else View.VISIBLE
        })

        // Runs once before the floating content is first drawn. It gets this fragment, so it can
        // use mButtonsContainerHeight and mAnimatedButtonsRoot.
        OneShotPreDrawListener.add(mAnimatedButtonsContent,
                HideAnimatedButtonsOnPreDraw(mAnimatedButtonsContent, this))

        // The view model is scoped to the activity, so every detail page shares it; activity!!
        // throws if the fragment is detached.
        val viewModel = ViewModelProviders.of(activity!!).get(DetailsViewModel::class.java)

        viewModel.selectedItemIndex.observe(
            viewLifecycleOwner,
            Observer {
                // Only the page whose index matches the selected item writes its inset. It writes
                // mButtonsContainerHeight if its floating bar is shown, otherwise 0. A page that
                // becomes selected therefore restores its own bar height.
                if (it == arguments?.getInt("map_index_bundle")) {
                    val bottomHeight = if (mAnimatedContainerVisible) {
                        mButtonsContainerHeight
                    } else {
                        0
                    }
                    InsetsManager.setAdditionalHeight(insetsId, bottomHeight)
                }
            })

        // The corner background is hidden while the drag layout is moved (translationY not 0) and
        // displayed again when it rests at 0.
        viewModel.dragType.observe(viewLifecycleOwner, Observer { dragType ->
            if (dragType.translationY != 0f) {
                mContentCornerBackgroundView?.hideBackground()
            } else {
                mContentCornerBackgroundView?.displayBackground()
            }
        })
        mViewModel = viewModel

        // Called after mViewModel and all views are assigned.
        configureWebView()
        return view
    }

    private fun hasHorizontalMargins(): Boolean {
        return mMarginLeft > 0 || mMarginRight > 0
    }

    private fun hasMargins(): Boolean {
        return hasHorizontalMargins() || mMarginTop > 0 || mMarginBottom > 0
    }

    /**
     * Runs on every scroll change of the scroll view. It forwards the scroll to the activity and
     * the view model, then starts an animation only when the floating bar's wanted state differs
     * from mAnimatedContainerVisible.
     */
    override fun onScroll(previousScroll: Int, currentScroll: Int) {
        val activity = activity
        var additionalMarginTop = 0
        if (activity is DetailSwipeActivity) {
            // In a DetailSwipeActivity, the navbar's top margin is added to the computed content
            // position.
            additionalMarginTop = activity.navbarMarginTop
        }
        if (activity is MapsDetailActivity<*>) {
            activity.onScroll(previousScroll.toFloat(), currentScroll.toFloat())
        }

        scrollView?.let { view ->
            DragLayoutUtils.getViewScrollState(view)?.let { mViewModel?.scrollState = it }
        }

        // Example: currentScroll 500, mMarginTop 16, additional margin 0 give contentY 484. With
        // the inline buttons at y 300 and 120 tall, the threshold is 420, so the floating bar is
        // shown.
        val contentY = currentScroll - mMarginTop + additionalMarginTop
        val contentButtonsHeight = mContentButtonsContainer.height
        val showAnimatedButtons = contentY > mContentButtonsContainer.y + contentButtonsHeight

        // Only a change of state starts an animation, so repeated scrolls on the same side of the
        // threshold do nothing.
        if (!mAnimatedContainerVisible && showAnimatedButtons) {
            mAnimatedContainerVisible = true
            mAnimatedButtonsRoot.clearAnimation()
            // Cancelling a hide still in progress runs its cancel listener, which sets the flag
            // back to true and reports the full height. That matches the show that follows.
            mViewAnimator?.cancel()

            // With a single value, ObjectAnimator starts from the current translationY. An
            // interrupted hide therefore resumes from where it stopped, not from the full offset.
            val yTranslationAnimator = ObjectAnimator.ofFloat(mAnimatedButtonsRoot, "translationY", 0f)
            // Reports the visible part of the bar: height minus current translation. Example:
            // height 120 and translationY 30 report 90.
            yTranslationAnimator.addUpdateListener { animation ->
                InsetsManager.setAdditionalHeight(insetsId,
                    mButtonsContainerHeight - (animation.animatedValue as Float).toInt())
            }

            val alphaAnimator = ObjectAnimator.ofFloat(mAnimatedButtonsRoot, "alpha", 1f)
            mViewAnimator = AnimatorSet()
            mViewAnimator?.let {
                it.setDuration(ANIM_BUTTONS_CONTAINER_DURATION)
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationCancel(animation: Animator?) {}

                    // At the end the bar is fully visible, so the whole height is reported.
                    override fun onAnimationEnd(animation: Animator?) {
                        InsetsManager.setAdditionalHeight(insetsId, mButtonsContainerHeight)
                    }
                })
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {}

                    // If this show is cancelled, the flag goes back to hidden and 0 is reported.
                    override fun onAnimationCancel(animation: Animator?) {
                        mAnimatedContainerVisible = false
                        InsetsManager.setAdditionalHeight(insetsId, 0)
                    }

                    override fun onAnimationStart(animation: Animator?) {}
                })
                it.playTogether(yTranslationAnimator, alphaAnimator)
                it.start()
            }

        } else if (mAnimatedContainerVisible && !showAnimatedButtons) {
            mAnimatedContainerVisible = false
            mAnimatedButtonsRoot.clearAnimation()
            mViewAnimator?.cancel()

            // Translates down by mButtonsContainerHeight, which moves the bar fully out of its
            // slot. The update listener reports the shrinking visible part.
            val yTranslationAnimator = ObjectAnimator.ofFloat(mAnimatedButtonsRoot, "translationY", mButtonsContainerHeight.toFloat())
            yTranslationAnimator.addUpdateListener { animation ->
                InsetsManager.setAdditionalHeight(insetsId,
                    mButtonsContainerHeight -(animation.animatedValue as Float).toInt())
            }

            val alphaAnimator = ObjectAnimator.ofFloat(mAnimatedButtonsRoot, "alpha", 0f)
            mViewAnimator = AnimatorSet()
            mViewAnimator?.let {
                it.setDuration(ANIM_BUTTONS_CONTAINER_DURATION)
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}

                    // Once fully hidden, no extra bottom height is reported.
                    override fun onAnimationEnd(animation: Animator?) {
                        InsetsManager.setAdditionalHeight(insetsId, 0)
                    }
                })
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {}

                    // If this hide is cancelled, the flag goes back to visible and the full height
                    // is reported.
                    override fun onAnimationCancel(animation: Animator?) {
                        mAnimatedContainerVisible = true
                        InsetsManager.setAdditionalHeight(insetsId, mButtonsContainerHeight)
                    }

                    override fun onAnimationStart(animation: Animator?) {}
                })
                it.playTogether(yTranslationAnimator, alphaAnimator)
                it.start()
            }
        }
    }

    override fun formatHtml(): String {
        // Missing content becomes an empty string, giving an empty content div.
        var html = "<div class=\"content\">" + Utils.formatNewLinesInContent(mMapPoint?.content ?: "") + "</div>"
        // Adds the max-width and height attributes to every img tag so images fit the page width.
        html = html.replace("<img ".toRegex(), "<img max-width=\"100%\" height=auto ")
        html = Utils.encapsulateIframes(html)
        html = Utils.handleYoutubeIframe(html, mSectionId)

        //Get the raw html template from the resources.
        var htmlCode = DataManager.instance().getStringFromResources(R.raw.map_html)

        //Get the custom CSS of the section.
        val customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId)

        //If there are any css set, it is placed in the header of the html page.
        if (customCss != null) {
            // String.replace changes every occurrence. The section CSS is added as an extra style
            // block after each closing style tag of the template.
            htmlCode = htmlCode.replace("</style>", "</style><style type=\"text/css\">$customCss</style>")
        }

        //We fill the marging + padding values
        val viewport = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width")
        htmlCode = htmlCode.replace("[VIEWPORT]", viewport)
        // Pattern.quote makes the square brackets literal, not a regex character class. Every
        // margin and padding placeholder becomes 0px; the section margins are applied natively as
        // scroll content padding in onCreateView.
        htmlCode = htmlCode.replace(Pattern.quote("[MARGINLEFT]").toRegex(), "0px")
        htmlCode = htmlCode.replace(Pattern.quote("[MARGINTOP]").toRegex(), "0px")
        htmlCode = htmlCode.replace(Pattern.quote("[MARGINRIGHT]").toRegex(), "0px")
        htmlCode = htmlCode.replace(Pattern.quote("[MARGINBOTTOM]").toRegex(), "0px")
        htmlCode = htmlCode.replace(Pattern.quote("[PADDINGLEFT]").toRegex(), "0px")
        htmlCode = htmlCode.replace(Pattern.quote("[PADDINGRIGHT]").toRegex(), "0px")
        htmlCode = htmlCode.replace(Pattern.quote("[PADDINGTOP]").toRegex(), "0px")
        htmlCode = htmlCode.replace(Pattern.quote("[PADDINGBOTTOM]").toRegex(), "0px")

        //We fill the 3 different fonts used in the html file. (Replacement by the css definition of font for the given GBFont)
        val contentAlignment = if (mIsRtl) "right" else "left"
        val titleFont = Settings.getGbsettingsSectionDetailTitlefont(mSectionId)
        val titleFontCss = Utils.fontCss(titleFont.fontType, titleFont.size, titleFont.color, contentAlignment)
        val titleFontFaceCss = Utils.fontFaceCss(titleFont.fontType, DataManager.instance().getItemsAbsoluteUrl(titleFont.urlFont))
        val subtitleFont = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId)
        val subtitleFontCss = Utils.fontCss(subtitleFont.fontType, subtitleFont.size, subtitleFont.color, contentAlignment)
        val subtitleFontFaceCss = Utils.fontFaceCss(subtitleFont.fontType, DataManager.instance().getItemsAbsoluteUrl(subtitleFont.urlFont))
        val textFont = Settings.getGbsettingsSectionsDetailTextfont(mSectionId)
        val textFontCss = Utils.fontCss(textFont.fontType, textFont.size, textFont.color, contentAlignment)
        val textFontFaceCss = Utils.fontFaceCss(textFont.fontType, DataManager.instance().getItemsAbsoluteUrl(textFont.urlFont))

        // The three @font-face blocks are joined with newlines into the single [FONT-FACE]
        // placeholder.
        val fontFaceConcatenation = String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss)
        htmlCode = htmlCode.replace("[FONT-FACE]", fontFaceConcatenation)
        htmlCode = htmlCode.replace(Pattern.quote("[TITLEFONT]").toRegex(), titleFontCss)
        htmlCode = htmlCode.replace(Pattern.quote("[SUBTITLEFONT]").toRegex(), subtitleFontCss)
        htmlCode = htmlCode.replace(Pattern.quote("[TEXTFONT]").toRegex(), textFontCss)
        // The base font size in the template follows the text font, in pixels.
        htmlCode = htmlCode.replace(Pattern.quote("[FONTSIZE]").toRegex(), "${textFont.size}px")

        //We use the link color for the links, falling back to the subtitle color
        var linksColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId)
        // Link color 0 means not set, so links fall back to the subtitle font color.
        if (linksColor == 0) {
            linksColor = subtitleFont.color
        }
        htmlCode = htmlCode.replace(Pattern.quote("[LINKCOLOR]").toRegex(), UiUtils.colorForCss(linksColor))

        //We use the CONTENT colorscheme for the background
        val backgroundAlpha = Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)
        var backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId)
        // Same color and opacity as the native content background, so the web view blends with it.
        backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundAlpha)
        htmlCode = htmlCode.replace(Pattern.quote("[BACKGROUNDCOLOR]").toRegex(), UiUtils.colorForCss(backgroundColor))
        // The border color is fixed at 0, with a 1px width.
        val borderColor = 0
        htmlCode = htmlCode.replace(Pattern.quote("[BORDERCOLOR]").toRegex(), UiUtils.colorForCss(borderColor))
        htmlCode = htmlCode.replace(Pattern.quote("[BORDER_WIDTH]").toRegex(), "1px")

        //Same setting color for the separator
        val separatorColor = Settings.getGbsettingsSectionsSeparatorColor(mSectionId)
        htmlCode = htmlCode.replace(Pattern.quote("[SEPARATORCOLOR]").toRegex(), UiUtils.colorForCss(separatorColor))
        val separatorType = Settings.getGbsettingsSectionsSeparatortype(mSectionId)
        val separatorTypeString = UiUtils.borderTypeForCss(separatorType)
        htmlCode = htmlCode.replace(Pattern.quote("[SEPARATORSTYLE]").toRegex(),
                separatorTypeString)

        //If margin disable global: we do not remove from the html file the global css attributes.
        htmlCode = if (Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId)) {
            htmlCode.replace(Pattern.quote("[GLOBAL_MARGIN]").toRegex(), "")
        } else {
            htmlCode.replace(Pattern.quote("[GLOBAL_MARGIN]").toRegex(), "0 !important")
        }

        //Quote CSS
        val blockquote = if (mIsRtl) Utils.getRTLBlockquoteFormat() else Utils.getLTRBlockquoteFormat()
        htmlCode = htmlCode.replace("[BLOCKQUOTE]", blockquote)
        // The dir attribute is added only if the template has exactly this body and main div
        // sequence, with a newline between them.
        if (mIsRtl) {
            htmlCode = htmlCode.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">")
        }

        //Finally, we place the content.
        html = htmlCode.replace("[CONTENT]", html)

        //Remove the sources of the item photos from the html
        if (mMapPoint?.images != null) {
            for (photo in mMapPoint!!.images!!) {
                if (photo != null && photo.url != null) {
                    html = html.replace(Pattern.quote("src=\"" + photo.url + "\"").toRegex(),
                            "src=\"\"")
                }
            }
        }

        //Add the images shape css
        val imageStyle = Utils.generateDetailImagesShapeCss(mMapPoint?.images,
                Settings.getGbsettingsSectionsShape(mSectionId))
        // The generated image shape CSS is inserted before each closing style tag, after the map
        // point's content has already been placed.
        return html.replace("</style>".toRegex(), "$imageStyle</style>")
    }

    /**
     * Only makes the sticker visible; onCreateView calls it for subscription items.
     */
    private fun configurePremiumSticker() {
        mPremiumStickerView?.visibility = View.VISIBLE
    }
}

/*
 * Shows the onboarding walkthrough as a full-screen dialog that cannot be cancelled, with one
 * ViewPager2 page for each step defined in Settings. onViewCreated reads the settings, styles the
 * skip button, logo or title and next button, picks the adapter from the template, and registers a
 * page callback. On each page change the callback recolours the chrome to match that step's
 * settings and cross-fades the next and get-started labels. A one-shot pre-draw listener then
 * measures the header and footer views and pushes the resulting insets into the adapter. Skipping,
 * or pressing the button on the last page, records a stat, dismisses the dialog and notifies the
 * activity if it implements WalkthroughDismissListener.
 */
package com.obvizo.v2.core.walkthrough.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.obvizo.v2.R
import com.obvizo.v2.core.common.feedback.FeedbackUtils
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ViewPager2IndicatorDots
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.GBMargin
import com.obvizo.v2.core.data.models.settings.GBSettingsWalkthroughStep
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.walkthrough.adapters.WalkthroughBaseAdapter
import com.obvizo.v2.core.walkthrough.adapters.WalkthroughImmersivePagerAdapter
import com.obvizo.v2.core.walkthrough.adapters.WalkthroughPolaroidPagerAdapter
import com.obvizo.v2.core.walkthrough.views.WalkthroughBaseView
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class WalkthroughFragment : DialogFragment() {

    /**
     * Kept so updateInsets can push new insets later; it stays null until onViewCreated builds it.
     */
    private var pagerAdapter: WalkthroughBaseAdapter<*>? = null
    /**
     * Set only when a valid logo URL exists, to 20% of the real screen height (a 2000 px screen
     * gives 400); otherwise it stays 0.
     */
    private var maxLogoHeight: Int = 0

    private lateinit var skipButton: GBButtonIcon
    private lateinit var logoView: GBImageView
    private lateinit var titleView: GBTextView

    private lateinit var pager: ViewPager2
    private lateinit var pagerDotIndicator: ViewPager2IndicatorDots
    private lateinit var nextButton: GBButtonIcon
    private lateinit var getStartedLabel: GBTextView
    private lateinit var rootContainer: ConstraintLayout

    /**
     * Assigned in onCreateDialog only when the host activity implements the interface, so every
     * call site uses a safe call.
     */
    private var dismissListener: WalkthroughDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.walkthrough_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val walkthroughRootContainer = view.findViewById<ConstraintLayout>(R.id.walkthrough_root_container)
        val mainBackground = Settings.getGbsettingsWalkthroughBackground()
        // This global background applies until the first page is selected, after which
        // updateStepUI replaces it with the step's own background.
        walkthroughRootContainer.background = UiUtils.generateRectangleGradientBackground(mainBackground.gradient, mainBackground.color, 0)
        rootContainer = walkthroughRootContainer

        val contentContainer = view.findViewById<ConstraintLayout>(R.id.walkthrough_content_container)
        val gutter = contentContainer.resources.getDimensionPixelSize(R.dimen.common_gutter)
        val gutterDouble = contentContainer.resources.getDimensionPixelSize(R.dimen.common_double_gutter)

        // The top and bottom padding add the status bar and navigation bar heights so the content
        // clears them; with a 16 px gutter and a 24 px status bar the top padding is 40 px.
        contentContainer.setPadding(gutter, gutter + UiUtils.getStatusBarHeight(contentContainer.context), gutter,gutterDouble + UiUtils.getAndroidNavBarHeight(contentContainer.context))

        skipButton = view.findViewById(R.id.walkthrough_skip_button)
        titleView = view.findViewById(R.id.walkthrough_title)
        logoView = view.findViewById(R.id.walkthrough_logo)
        pager = view.findViewById(R.id.walkthrough_pager)
        pagerDotIndicator = view.findViewById(R.id.walkthrough_viewpager_indicator_dots)
        nextButton = view.findViewById(R.id.walkthrough_next_button)
        getStartedLabel = view.findViewById(R.id.walkthrough_get_started_button)

        // Steps follow the configured order list, so an id that appears twice in that list yields
        // two pages.
        val stepsList  = arrayListOf<GBSettingsWalkthroughStep>().apply {
            Settings.getGbsettingsWalkthroughStepsorder().forEach {
                add(Settings.getGbsettingsWalkthroughSteps(it))
            }
        }

        // When the skip button is disabled its visibility is left as the layout sets it, and
        // getInsets only counts it when it is VISIBLE.
        if(Settings.getGbsettingsWalkthroughSkipbuttonenabled()){
            skipButton.visibility = View.VISIBLE
            GBButtonGlobalStyleHelper
                .startHelperButton(skipButton)
                .styleButtonWithLevel(3, Settings.getGbsettingsWalkthroughSkipbutton())

            skipButton.text = Languages.getWalkthroughSkip()
            skipButton.setOnClickListener {
                StatsManager.getInstance().trackWalkthroughEvent(StatsManager.WalkthroughEvent.SKIPPED)
                dismiss()
                dismissListener?.onWalkthroughDismissed()
            }
        }

        val logoUrl = Settings.getGbsettingsWalkthroughLogoImageurl()
        // A valid logo takes precedence, and the title is shown only when there is no logo URL, so
        // at most one of them is made visible here.
        if(Utils.isStringValid(logoUrl)){
            maxLogoHeight = (UiUtils.getRealScreenHeight(context) * 0.2).toInt()
            logoView.maxHeight = maxLogoHeight
            logoView.visibility = View.VISIBLE
            logoView.setImageBitmap(
                GBImageLoader.init().loadBitmap(
                    logoUrl,
                    GBImageLoader.BitmapOriginType.SETTINGS, -1,-1)
            )
        } else {
            if(Utils.isStringValid(Settings.getGbsettingsWalkthroughTitle())){
                titleView.visibility = View.VISIBLE
                titleView.setGBSettingsFont(Settings.getGbsettingsWalkthroughTitlefont())
                titleView.text = Settings.getGbsettingsWalkthroughTitle()
            }
        }

        val nextButtonSettings = Settings.getGbsettingsWalkthroughNextbutton()
        GBButtonGlobalStyleHelper
            .startHelperButton(nextButton)
            .styleButtonWithLevel(1, nextButtonSettings)

        // A single step never scrolls, so the cross-fade never runs and the button must read "get
        // started" from the start.
        nextButton.text = if (stepsList.size > 1) Languages.getWalkthroughNext() else Languages.getWalkthroughGetStarted()

        getStartedLabel.text = Languages.getWalkthroughGetStarted()
        getStartedLabel.setGBSettingsFont(nextButtonSettings.titleFont)
        getStartedLabel.isAllCaps = nextButtonSettings.isUppercase
        getStartedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getStartedLabel.resources.getDimensionPixelSize(R.dimen.gbbutton_lvl1_font_size).toFloat())
        // The label starts invisible and is faded in by onPageScrolled as the pager approaches the
        // last page.
        getStartedLabel.alpha = 0F

        pagerAdapter = getTemplateAdapter(stepsList)

        pager.adapter = pagerAdapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Holds the previous scroll offset so the feedback threshold check can compare the old
            // and new values.
            private var lastPercentage = 0f
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateStepUI(position, stepsList)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Cross-fade the "next" label with the "get started" label around the last page
                if(stepsList.size > 1) {
                    when (position) {
                        // With 4 steps, position 2 at offset 0.3 gives the next label alpha 0.7
                        // and the get-started label 0.3; once settled on position 3 the offset is
                        // 0, so only "get started" shows.
                        stepsList.size - 2 -> {
                            nextButton.textView.alpha = 1 - positionOffset
                            getStartedLabel.alpha = positionOffset
                        }
                        stepsList.size - 1 -> {
                            nextButton.textView.alpha = positionOffset
                            getStartedLabel.alpha = 1 - positionOffset
                        }
                        else -> {
                            nextButton.textView.alpha = 1F
                            getStartedLabel.alpha = 0F
                        }
                    }
                }

                (pager.getChildAt(0) as RecyclerView).children.forEach { child ->
                    if(child is WalkthroughBaseView){
                        // The page at the current position fades out as the offset grows, and the
                        // other attached pages fade in by the same amount.
                        child.mStepContentScrollView.alpha =
                            if (child.mViewPosition == position)  1- positionOffset
                            else positionOffset
                    }
                }

                // Haptic or sound feedback fires only when the offset crosses the threshold
                // between the previous and current values, not on every scroll callback.
                if(FeedbackUtils.getSlideThresholdResult(this.lastPercentage, positionOffset)) {
                    ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SLIDEPAGER, pager)
                }
                this.lastPercentage = positionOffset
           }
        })

        pagerDotIndicator.setViewPager(pager, Settings.getGbsettingsWalkthroughPagerOncolor())
        // Runs once before the first draw, after layout, because getInsets reads view heights that
        // are still 0 before measurement.
        OneShotPreDrawListener.add(rootContainer, WalkthroughUpdateInsetsOnPreDraw(this, stepsList))
    }

    /**
     * The top inset is status bar + gutter + skip button + logo or title, and the bottom inset is
     * nav bar + double gutter + next button + gutter + dots. For example, 24 + 16 + (16+48) + 0
     * gives a top inset of 104.
     */
    private fun getInsets(stepsList: List<GBSettingsWalkthroughStep>): GBMargin {
        val gutter = resources.getDimensionPixelSize(R.dimen.common_gutter)
        val gutterDouble = resources.getDimensionPixelSize(R.dimen.common_double_gutter)
        val statusBarHeight = UiUtils.getStatusBarHeight(context)
        val navBarHeight = UiUtils.getAndroidNavBarHeight(context)
        // The dot indicator's space is reserved only when there is more than one step.
        val dotsHeight = if (stepsList.size > 1)  gutter+ resources.getDimensionPixelSize(R.dimen.pager_dot_indicator_container_height) else 0
        val skipBtnHeight = if (skipButton.visibility == View.VISIBLE) gutter+ skipButton.height else 0
        val logoTitleHeight = when {
            titleView.visibility == View.VISIBLE -> { gutter + titleView.height }
            logoView.visibility == View.VISIBLE -> { gutter + logoView.height }
            else -> 0
        }

        return GBMargin(
            0, statusBarHeight + gutter + skipBtnHeight + logoTitleHeight,
            0, navBarHeight + gutterDouble + nextButton.height + gutter + dotsHeight)
    }

    /**
     * Called from the pre-draw listener; notifyDataSetChanged rebinds every page so the new insets
     * apply. It does nothing while the adapter is null.
     */
    internal fun updateInsets(stepsList: List<GBSettingsWalkthroughStep>) {
        pagerAdapter?.let {
            it.mInsets = getInsets(stepsList)
            it.notifyDataSetChanged()
        }
    }

    private fun updateStepUI(position: Int, stepsList: ArrayList<GBSettingsWalkthroughStep>) {
        // Out-of-range positions are ignored; every valid selection, including swiping back,
        // records a step stat.
        if (position !in 0 until stepsList.size) return
        StatsManager.getInstance().trackWalkthroughStepEvent(position)
        val walkthroughStep = stepsList[position]

        rootContainer.background = UiUtils.generateRectangleGradientBackground(walkthroughStep.background.gradient, walkthroughStep.background.color, 0)

        titleView .run {
            setTextColor(walkthroughStep.titleFont.color)
        }
        skipButton.textView.setTextColor(walkthroughStep.skipButton.titleColor)
        pagerDotIndicator.setDotsColor(walkthroughStep.pagerOnColor)

        nextButton.run {
            textView.setTextColor(walkthroughStep.nextButton.titleColor)
            background = UiUtils.createStyledBackground(this.context, walkthroughStep.nextButton)

            // The click listener is replaced on each selection: earlier pages advance with a
            // smooth scroll, and the last page records COMPLETED and dismisses the dialog.
            if (position < stepsList.size - 1) {
                setOnClickListener {
                    val nextPosition = position + 1
                    if(nextPosition < stepsList.size)
                        pager.setCurrentItem(nextPosition, true)
                }
            } else {
                setOnClickListener {
                    StatsManager.getInstance().trackWalkthroughEvent(StatsManager.WalkthroughEvent.COMPLETED)
                    dismiss()
                    dismissListener?.onWalkthroughDismissed()
                }
            }
        }
        getStartedLabel.setTextColor(walkthroughStep.nextButton.titleColor)
    }

    /**
     * POLAROID selects the polaroid adapter, and any other template value falls back to the
     * immersive adapter.
     */
    private fun getTemplateAdapter(stepsList: List<GBSettingsWalkthroughStep>): WalkthroughBaseAdapter<*> =
        when (Settings.getGbsettingsWalkthroughTemplate()) {
            SettingsConstants.WalkthoughTemplateType.POLAROID -> WalkthroughPolaroidPagerAdapter(stepsList)
            else -> WalkthroughImmersivePagerAdapter(stepsList)
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // This resolves to the DialogFragment's property, so back presses and outside touches
            // do not close the dialog; only skip or the final button do.
            isCancelable = false
        }

        // Safe to require here because onCreateDialog runs while the fragment is attached to its
        // activity.
        val listener = requireActivity()
        if (listener is WalkthroughDismissListener) dismissListener = listener

        // Recorded on every dialog creation, so a recreated fragment logs DISPLAYED again.
        StatsManager.getInstance().trackWalkthroughEvent(StatsManager.WalkthroughEvent.DISPLAYED)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Forces the window to the full display width and full height, overriding the default
        // dialog size.
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun getTheme(): Int = R.style.AppThemeTranslucent

    interface WalkthroughDismissListener {
        fun onWalkthroughDismissed()
    }

    companion object {
        /**
         * The class's simple name.
         */
        val TAG: String = WalkthroughFragment::class.java.simpleName
    }
}

/*
 * Fullscreen root menu holding a vertical GBRecyclerView fed by TabBarMenuRecyclerAdapter, a
 * background image, a blur effect view and a close button with its word. It starts GONE.
 * onShowMenu either waits for a pre-draw of backgroundView when the effect is BLUR, or calls
 * doShowAnimation directly; that method makes the view visible, attaches a fade-in and launches
 * the item animation coroutine. onHiddingMenu fades out, moves every row's top margin to 20 dp
 * under auto transitions, and sets GONE when the fade ends. menuItemsViewIterator is the shared
 * row walker for hiding and for the slide-in helpers. initUI depends on uiParams, which init
 * builds.
 */
package com.obvizo.v2.core.roots.floatingtabbar.othermenu.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.adapters.TabBarMenuRecyclerAdapter
import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem
import com.obvizo.v2.core.roots.floatingtabbar.common.FloatingTabBarBaseElementUIParams
import com.obvizo.v2.core.roots.floatingtabbar.othermenu.indicators.FloatingTabBarFullscreenClassicLinkIndicator
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters
import com.obvizo.v2.core.roots.views.AbsRootMenuView
import com.obvizo.v2.data.Settings
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class is the root view managing all the root menu indicators
 */
class FloatingTabBarFullscreenRootMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbsRootMenuView(context, attrs, defStyleAttr) {

    private val LAYOUT_ID = R.layout.browsing_floating_tabbar_fullscreen_layout

    /**
     * Built in init for floating-tab-bar mode at the ROOT location; it supplies the close icon
     * color, the background color and the background effect.
     */
    private lateinit var uiParams: FloatingTabBarBaseElementUIParams

    /**
     * This is the base for hiding: with fewer than 10 items the fade lasts 200 ms and the margin
     * transition 250 ms.
     */
    private val SLIDING_ANIMATION_DURATION: Long = 300

    /**
     * Used only when the effect is BLUR. If it is null then, onShowMenu neither registers a
     * listener nor calls doShowAnimation.
     */
    var backgroundView: ViewGroup? = null

    private lateinit var closeButton: GBImageView

    /**
     * Internal so helpers in this module, such as the slide-in, can reach the list and its
     * adapter.
     */
    internal lateinit var gbRecyclerView: GBRecyclerView

    internal lateinit var mGBRecyclerAdapter: TabBarMenuRecyclerAdapter
    private lateinit var mBackgroundImage: ImageView
    internal lateinit var mBackgroundBlurEffectView: ImageView

    init {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)

        closeButton = findViewById(R.id.close_button)

        gbRecyclerView = findViewById(R.id.root_menu_recyclerview)
        mBackgroundImage = findViewById(R.id.iv_root_menu_bg_image)
        mBackgroundBlurEffectView = findViewById(R.id.iv_root_menu_blur_effect_view)
        val gbAdapter = TabBarMenuRecyclerAdapter(context, GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.VERTICAL).build(), "")
        gbRecyclerView.setGBAdapter(gbAdapter)
        mGBRecyclerAdapter = gbAdapter
        UiUtils.reinitRecyclerView(gbRecyclerView)

        // The bottom padding in pixels is the bar height plus twice its bottom margin. For
        // example, a 56 px height and a 16 px margin give 88 px.
        gbRecyclerView.setPadding(gbRecyclerView.paddingLeft,
                gbRecyclerView.paddingTop,
                gbRecyclerView.paddingRight,
                resources.getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_height) + 2* resources.getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_bottom_margin) );

        uiParams = FloatingTabBarBaseElementUIParams().generateParameters(BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR, GBBaseBrowsingElementItem.BrowsingElementLocation.ROOT)

        // Only doShowAnimation makes the menu visible again.
        visibility = View.GONE //Root Menu starts Gone


        //adjust the layout according the RTL setting
        val params = closeButton.layoutParams as RelativeLayout.LayoutParams
        // The setting is read once here. The close button is aligned to the parent's end under RTL
        // and to its start otherwise.
        if (Settings.getGbsettingsIsrtl())
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
        else
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
        // the close button's word, after it
        (findViewById<View>(R.id.close_word).layoutParams as RelativeLayout.LayoutParams)
            .addRule(if (Settings.getGbsettingsIsrtl()) RelativeLayout.START_OF else RelativeLayout.END_OF, R.id.close_button)
    }

    override fun onRefreshUIElements() {
        // Rebinds every row of the list.
        mGBRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onShowMenu() {
        // Only BLUR goes through the pre-draw path. Every other effect fades in at once.
        if(uiParams.getOtherBackgroundEffect() == BrowsingSettings.BrowsingBgEffectType.BLUR) {
            backgroundView?.let {
                // The listener runs once, just before backgroundView next draws, and is given that
                // view twice along with this menu.
                OneShotPreDrawListener.add(it, FloatingTabBarFullscreenMenuBlurBackgroundOnPreDraw(it, this, it))
            }
        }else{
            doShowAnimation()
        }
    }

    override fun initUI(){
        // The icon is generated from "close_big", tinted with the close icon color. The word
        // shares this color, and its clicks are forwarded to the button, so both reach the
        // callback set by setOnCloseButtonClick.
        closeButton.setImageBitmap(UiUtils.generateSettingsColoredIconBitmap("close_big", uiParams.getOtherCloseIconColor()))
        findViewById<TextView>(R.id.close_word).apply {
            setTextColor(uiParams.getOtherCloseIconColor())
            setOnClickListener { closeButton.performClick() }
        }
        mBackgroundImage.setBackgroundColor(uiParams.getOtherBackgroundColor())
        if (uiParams.getOtherBackgroundEffect() != BrowsingSettings.BrowsingBgEffectType.NONE){
            // Any effect other than NONE draws the background color layer at half opacity.
            mBackgroundImage.alpha = 0.5f
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must be laid out,
     * because createBitmap throws on a zero width or height. The cost is 4 bytes per pixel, so
     * 1080×1920 takes about 8.3 MB.
     */
    internal fun getBackgroundBitmap(view: View): Bitmap {
        val returnedBitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return  returnedBitmap
    }

    /**
     * A 500 ms fade from 0 to 1 with deceleration, attached after the view is made visible.
     */
    internal fun doShowAnimation(){
        val alphaAnimation = AlphaAnimation(0f, 1.0f)
        alphaAnimation.interpolator = DecelerateInterpolator()
        alphaAnimation.duration = 500
        visibility = View.VISIBLE

        this.animation = alphaAnimation
        // A shared flag, created true, is handed with this view to the coroutine body, which is
        // launched in a new scope on Dispatchers.IO.
        val launchShowAnimation = AtomicReference<Boolean?>()
        launchShowAnimation.set(true)

        CoroutineScope(Dispatchers.IO).launch(block = menuItemsShowAnimationOnMain(launchShowAnimation, this))
    }

    override fun getGBBrowsingModeType(): BrowsingSettings.GBBrowsingModeType {
        return BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR
    }

    /**
     * Hides at once, with no fade and no margin change.
     */
    fun onHiddingMenuWithoutAnimation(){
        visibility = View.GONE
    }


    override fun onHiddingMenu() {
        val alphaAnimation = AlphaAnimation(1f, 0f)
        // Fewer than 10 items gives a 200 ms fade, otherwise 300 ms.
        if (mGBRecyclerAdapter.getGBItemsCount() < 10) {
            alphaAnimation.duration = SLIDING_ANIMATION_DURATION - 100
        } else {
            alphaAnimation.duration = SLIDING_ANIMATION_DURATION
        }
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The menu becomes GONE only when the fade ends.
                visibility = View.GONE
            }
        })

        // Each row from the first visible one gets a delayed transition on the list and then a 20
        // dp top margin, the value the slide-in checks. Transitions last 250 ms with fewer than 10
        // items and 60 ms otherwise.
        menuItemsViewIterator { view ->
            val params = view.layoutParams as RecyclerView.LayoutParams

            val transition = AutoTransition()
            if (mGBRecyclerAdapter.getGBItemsCount() < 10) {
                transition.duration = SLIDING_ANIMATION_DURATION - 50
            } else {
                transition.duration = 60
            }
            TransitionManager.beginDelayedTransition(gbRecyclerView, transition)

            params.topMargin = 20.getPx()
            view.layoutParams = params
        }

        this.animation = alphaAnimation
    }

    /**
     * Starts at the first visible position, or 0 when none is visible, and runs to the adapter's
     * last item. For example, first visible 3 with 12 items gives indices 3 to 11. Indicators
     * whose viewCell is null are skipped. Each indicator must be a
     * FloatingTabBarFullscreenClassicLinkIndicator or null, or the cast throws.
     */
    internal fun menuItemsViewIterator(function: (view: FloatingTabBarFullscreenElementView) -> Unit) {
        val layoutManager = gbRecyclerView.layoutManager

        val firstVisibleItem = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val indexOffset = if (firstVisibleItem != RecyclerView.NO_POSITION) firstVisibleItem else 0

        for (index in indexOffset until mGBRecyclerAdapter.getGBItemsCount()) {
            val indicator = mGBRecyclerAdapter.getGBRecycleViewIndicator(index)
            (indicator as FloatingTabBarFullscreenClassicLinkIndicator?)?.viewCell?.let {
                function(it)
            }
        }
    }

    /**
     * This method allows to set the onClick callback method of the close button of the menu
     * @param onClick the onClick callback function
     */
    fun setOnCloseButtonClick(onClick: () -> Unit ) {
        // Replaces any earlier listener. The close word calls performClick, so it triggers this
        // callback too.
        closeButton.setOnClickListener { onClick() }
    }

    override fun onAddingIndicators(
        rootMenuGroupedIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>?,
        drawerMenuGroupedIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>?,
        rootMenuFixedBackIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>?,
        menuElementsIndicator: MutableList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>?
    ) {
        // A null or empty list returns early and leaves the adapter's data as it was.
        if (menuElementsIndicator.isNullOrEmpty()) return

        // Links are removed from this copy while the original is walked, so the loop's indices
        // stay valid.
        val newLinks = ArrayList<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, AbsBrowsingIndicatorUIParameters>>(menuElementsIndicator)

        for (index in 0 until menuElementsIndicator.size) {
            if (!GBLinksManager.shouldDisplayLink(menuElementsIndicator[index].getObjectData().getLinkNavigation())) {
                // remove takes out the first equal element. For example, if B fails in [A, B, C],
                // the result is [A, C]; a duplicated failing link is removed once per occurrence.
                newLinks.remove(menuElementsIndicator[index])
            }
        }

        mGBRecyclerAdapter.addListData(newLinks, true)
    }
}

/*
 * Abstract swipeable detail screen that shows a list of GBMaps items, one pager page per item.
 * onCreate reads the section id and starting index from the intent, builds the navbar and the
 * subclass toolbar, styles the background, attaches the pager and sets up the ad banner. Every
 * page change goes through setCurrentSelection, which brings the toolbar, ad banner, stats, navbar
 * and accessibility announcement in line with the map the pager currently shows. Toolbar clicks
 * act on that same current map. Subclasses supply the toolbar and the default content template,
 * and mToolbar must be assigned before any selection is applied.
 */
package com.obvizo.v2.core.maps.detail.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.AccessibilityUtils
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBAdBannerContainerView
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Base class for the Map detail
 */
abstract class MapsDetailActivity<T : AbstractToolbar> : DetailSwipeActivity(), AbstractToolbar.CommonToolbarListener {
    private val TAG = MapsDetailActivity::class.java.simpleName

    /**
     * Toolbar displayed on top
     */
    protected lateinit var mToolbar: T

    /**
     * Ad view on bottom of the GBActivity
     */
    protected var mAdView : GBAdBannerContainerView? = null
        /**
         * Assigned only here in onCreate, so subclasses can read the banner but not replace it.
         */
        private set

    /**
     * Content template to be displayed
     */
    @JvmField
    protected var mContentTemplateType = SettingsConstants.ContentTemplateType.UNKNOWN

    /**
     * Index of the page on screen: it starts from the "selectedItem" extra, is updated by
     * setCurrentSelection and is reapplied when refreshContent rebuilds the adapter.
     */
    @JvmField
    protected var mSelectedIndex: Int = 0

    /**
     * Maps list to be displayed
     */
    @JvmField
    protected var mMaps: List<GBMaps>? = null

    /**
     * Returns a specific toolbar
     *
     * @param context Activity context
     * @return Specific toolbar
     */
    abstract fun generateToolbar(context: Context): T

    /**
     * Gets the content type by default
     *
     * @return Content type
     */
    abstract val contentTypeByDefault: SettingsConstants.ContentTemplateType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the intent carries no extras, the section falls back to an empty id and the page to
        // index 0.
        val bundle: Bundle? = intent.extras

        // Section Retrieving
        mSectionId = bundle?.getString("sectionIndex") ?: ""

        // Selected page
        mSelectedIndex = bundle?.getInt("selectedItem") ?: 0
        mViewModel.setSelectedItemIndex(mSelectedIndex)

        // Map list
        mMaps = mItems as List<GBMaps>

        // The layout must be inflated into the root container first, because every findViewById
        // below looks inside it.
        layoutInflater.inflate(R.layout.maps_detail_activity, mRootContainer, true)

        // Create the Navbar
        mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, true, false, findViewById(R.id.navbar_container))
        mNavbar.removeClickOnNavbarLogo()

        // Navbar setup
        addBackButtonToNavbar()

        // Toolbar
        mToolbar = generateToolbar(this)
        mNavbar.addToolbar(mToolbar, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId))

        mDragLayout = findViewById(R.id.main_content)
        // Drag handling is either fully set up or explicitly switched off, so the layout never
        // keeps a default drag state.
        if (isDragEnabled) {
            manageDragLayout()
        } else {
            mDragLayout.setIsDragEnabled(false)
        }

        // Managing background
        val backgroundImage = findViewById<ImageView>(R.id.main_background)
        backgroundImage.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId)))

        // fall back to white color
        val bgColor = Settings.getGbsettingsSectionsBackgroundcolor(mSectionId).takeIf{it != 0} ?: android.graphics.Color.WHITE

        // The gradient setting is combined with the fallback colour from the line above, where a
        // stored colour of 0 counts as unset and becomes white.
        val bgDrawable = UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsSectionsBackgroundcolorgradient(mSectionId), bgColor)

        backgroundImage.background = bgDrawable

        val layoutParams = backgroundImage.layoutParams as ConstraintLayout.LayoutParams
        // With an opaque navbar the background starts below the collapsed navbar, and the drag
        // layout gets the same offset; for example, a collapsed height of 56 gives both a top
        // margin of 56. A transparent navbar leaves the image running underneath it.
        if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
            layoutParams.setMargins(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0)
            mDragLayout.backgroundTopMargin = NavbarUtils.getCollapsedNavbarHeight(mSectionId)
        }

        // Reassigning the params makes the view apply the edited margin.
        backgroundImage.layoutParams = layoutParams

        // Pager
        mPager = findViewById(R.id.viewpager)
        mPager.adapter = mPagerAdapter
        // The adapter is attached before the index is set, so the pager can reach that position;
        // the selection is only applied to a non-empty list, because setCurrentSelection indexes
        // mMaps.
        mPager.currentItem = mSelectedIndex
        if (!mMaps.isNullOrEmpty()) {
            setCurrentSelection(mSelectedIndex)
        }

        val returnPageNumber = intent.extras!!.getBoolean("pageNumberReturn", false)
        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setCurrentSelection(position)
                // Hand the current page back to the caller when requested
                if (returnPageNumber) {
                    // Each page change overwrites the result, so the caller receives the last page
                    // viewed: swiping to page 3 and then page 5 returns pageNumber 5.
                    setResult(RESULT_OK, Intent().putExtra("pageNumber", position))
                }
            }
        })

        // Managing templates
        mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId)
        // A section without its own template setting uses the subclass default.
        if (mContentTemplateType == SettingsConstants.ContentTemplateType.UNKNOWN) {
            mContentTemplateType = contentTypeByDefault
        }

        // Ad View
        mAdView = findViewById(R.id.ad_view)
        mAdView?.setInsetId(insetsId)

        if (!mMaps.isNullOrEmpty()) {
            // The banner is first set up only when the starting map is a full version and ads are
            // not disabled for the user; later pages go through handleAdDisplay instead.
            if ((mMaps!![mPager.currentItem].isFullVersion && !GBApiUserHelper.isAdsDisabledForUser())) {
                mAdView?.initializeAdBanner(mSectionId)
            }
        }
    }

    override fun refreshContent() {
        mMaps = mItems as List<GBMaps>

        // A fresh adapter replaces the old one so the pager rebuilds its pages from the reloaded
        // list, then returns to the remembered index.
        mPagerAdapter = PagerAdapter(supportFragmentManager)
        mPager.adapter = mPagerAdapter
        mPager.currentItem = mSelectedIndex

        if (mMaps?.isNotEmpty() == true) {
            setCurrentSelection(mPager.currentItem)
        }
    }


    /**
     * Stores pageNumber but reads the map at the pager's current item, so mMaps must be non-null
     * and that item must be in range when this is called.
     */
    open fun setCurrentSelection(pageNumber: Int) {
        mSelectedIndex = pageNumber
        val maps = mMaps!![mPager.currentItem]

        mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(maps))
        // The comment button is shown only when comments are enabled and the comments URL is
        // valid; the comment count is passed with it.
        mToolbar.showCommentButton(
            maps.isCommentsEnabled && Utils.isStringValid(maps.commentsUrl),
            maps.nbComments
        )

        handleAdDisplay()
        StatsManager.getInstance().trackPageView("MapDetail", maps.title)
        StatsManager.getInstance().checkListAndAddItemForStats(
            maps, maps.thumbnail,
            mSectionId
        )

        mNavbar.refreshNavbarState(0)
        AccessibilityUtils.announceAccessibilityEvent(this, maps.title)

    }

    /**
     * One page per map, and no pages while the list is not loaded.
     */
    override fun nbFragments(): Int {
        return mMaps?.size ?: 0
    }

    open fun onScroll(
        previousScroll: Float,
        currentScroll: Float) {
        // Fractions are truncated, so 12.7 becomes 12; the navbar receives the current position
        // before the previous one.
        mNavbar.notifyScrollChanged(currentScroll.toInt(), previousScroll.toInt(), 0)
    }

    override fun onScreenStateChanged(
        state: InsetsManager.OnScreenState
    ) {
        // Whatever the new state, the banner's bottom margin follows the current bottom inset.
        val bottomUnsafeInset = InsetsManager.getInsetValue(insetsId, false, true, false, true)
        mAdView?.setAdBottomMargin(bottomUnsafeInset)
    }

    /**
     * Handles the display of the ad Banner
     */
    open fun handleAdDisplay() {
            // The emptiness check comes first, so an empty list yields false without indexing;
            // otherwise the flag is true only for a full-version map when the user's ads are not
            // disabled.
            mAdView?.refreshAdBanner(
                mSectionId,
                ((mMaps!!.isNotEmpty()
                        && mMaps!![mPager.currentItem].isFullVersion
                        && !GBApiUserHelper.isAdsDisabledForUser()))
            )
    }

    /**
     * Manage the click on toolbar items
     */
    override fun notifyToolbarButtonClicked(item: CommonToolbarItem?) {
        // Clicks are ignored while no map is loaded, and item must be non-null past this point.
        if (!mMaps.isNullOrEmpty()) {
            val maps = mMaps!![mPager.currentItem]

            when (item!!.type) {
                CommonToolbarItem.ItemType.COMMENT -> {
                    // Disqus is used when the section enables it, with the map URL as fallback
                    // when disqusUrl is not valid; otherwise the app's own comment list opens.
                    if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
                        DisqusCommentsActivity.startActivity(
                            this@MapsDetailActivity,
                            mSectionId,
                            Settings.getGbsettingsSectionsDisqusshortname(mSectionId),
                            if (Utils.isStringValid(maps.disqusUrl)) maps.disqusUrl else maps.url,
                            maps.title,
                            maps.disqusIdentifier
                        )
                    } else {
                        CommentListActivity.startActivity(
                            this@MapsDetailActivity,
                            mSectionId,
                            maps.commentsUrl,
                            maps.commentsPostUrl,
                            maps.id,
                            maps.title
                        )
                    }
                }

                CommonToolbarItem.ItemType.SHARE -> {
                    IntentUtils.share(
                        this@MapsDetailActivity,
                        maps.title,
                        maps.url,
                        maps.id,
                        mSectionId
                    )
                }

                CommonToolbarItem.ItemType.FAVORITE -> {
                    ImmersiveFeedbackManager.performFeedback(
                        FeedbackConstants.FeedbackName.ACTIONTOOLBAR,
                        item
                    )
                    // isSelected still holds the state from before the click, so a selected star
                    // removes the favourite and an unselected one adds it and records the stat.
                    if (item.isSelected) {
                        DataManager.instance().deleteFavorite(maps)
                    } else {
                        DataManager.instance().addFavorite(maps, mSectionId)
                        StatsManager.getInstance().trackItemFavorite(
                            maps, mSectionId,
                            maps.thumbnail
                        )
                    }
                    // The button is set from the stored favourite state rather than flipped, so it
                    // matches DataManager even if the add or delete did not take effect.
                    item.isSelected = DataManager.instance().isFavorite(maps)
                }
                else -> {}
            }
        }
    }
}

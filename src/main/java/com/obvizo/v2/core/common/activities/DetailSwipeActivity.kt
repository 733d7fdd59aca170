package com.obvizo.v2.core.common.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R
import com.obvizo.v2.core.common.navbar.views.GBNavbar
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel
import com.obvizo.v2.core.common.views.dragview.DragLayout
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.data.Settings

/**
 * A detail screen that swipes between the items of a list, one page each. Its intent (see NavigationAndDetailsFactory)
 * gives the section ([EXTRA_SECTION_ID]), the subsection, the ids of the items, kept in DataManager's details cache,
 * and the page shown first ([EXTRA_SELECTED_ITEM]). When the cache no longer holds them, the section's feed is loaded
 * again and [refreshContent] shows them.
 *
 * The subclass inflates its layout into [mRootContainer] and sets [mNavbar], [mDragLayout] and [mPager] from it (giving
 * the pager [mPagerAdapter]); it makes the page of each position. The pages share [mViewModel] with the screen: the
 * page shown, how far its content is scrolled and how far it is dragged.
 */
abstract class DetailSwipeActivity : AppCompatActivity() {

    protected var mSectionId: String = ""

    protected val mViewModel: DetailsViewModel by lazy { ViewModelProvider(this)[DetailsViewModel::class.java] }

    /** The items of the pages */
    protected var mItems: List<GBItem> = emptyList()

    /** The screen's content view: the subclass inflates its layout into it */
    protected lateinit var mRootContainer: ViewGroup

    protected lateinit var mNavbar: GBNavbar

    protected lateinit var mDragLayout: DragLayout

    protected lateinit var mPager: ViewPager

    protected lateinit var mPagerAdapter: PagerAdapter

    /** The key of the screen's bottom insets (InsetsManager), shared with its pages */
    val insetsId: String
        get() = mSectionId + "details"

    /** How much of the top of the pages the navigation bar covers now */
    val navbarMarginTop: Int
        get() = (mNavbar.height + mNavbar.translationY).toInt()

    /** Whether the user may drag the page down to close the screen (detail.dragToClose in the section's settings) */
    protected open val isDragEnabled: Boolean
        get() = Settings.getBool(Settings.getObject(Settings.getGbsettingsSections(mSectionId), "detail"), "dragToClose", true)

    /**
     * The page of the item at this position
     */
    protected abstract fun createPageFragment(position: Int): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSectionId = intent.getStringExtra(EXTRA_SECTION_ID) ?: ""
        val ids = intent.getStringArrayListExtra(EXTRA_ITEMS_IDS).orEmpty()
        // Ids whose item is not cached are dropped, so mItems can be shorter than ids.
        mItems = ids.mapNotNull { DataManager.instance().getItemFromCacheForDetails(it) }
        // A screen recreated keeps the page its view model has
        if (mViewModel.selectedItemIndex.value == null) mViewModel.setSelectedItemIndex(intent.getIntExtra(EXTRA_SELECTED_ITEM, 0))
        mRootContainer = FrameLayout(this)
        setContentView(mRootContainer)
        // The adapter is only given to the pager in initDragLayoutAndPager, once the subclass has
        // inflated its layout.
        mPagerAdapter = PagerAdapter(supportFragmentManager)
        InsetsManager.getScreenState(insetsId).observe(this) { onScreenStateChanged(it) }
        // One missing item is enough to reload the section's items.
        if (mItems.size < ids.size) {
            reloadItems(ids)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This runs after the subclass's onCreate, which must have set mPager by then; otherwise
        // the lateinit access throws.
        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mViewModel.setSelectedItemIndex(position)
            }
        })
    }

    private fun reloadItems(ids: List<String>) {
        DataManager.instance().getItems(mSectionId, intent.getIntExtra(EXTRA_SUBSECTION_INDEX, 0), true, object : IDataManager.ItemsListener {
            override fun itemsRetrieved(container: IDataManager.ItemsContainer) {
                // The items are cached first, so the lookups below find them.
                DataManager.instance().putItemsInCacheForDetails(container.items)
                mItems = ids.mapNotNull { DataManager.instance().getItemFromCacheForDetails(it) }
                refreshContent()
            }

            override fun itemsRequestFailed() {
                // Without the items there are no pages to show, so the screen closes.
                finish()
            }
        })
    }

    /**
     * Shows the pages of [mItems] again, at the page selected
     */
    open fun refreshContent() {
        // A new adapter makes the pager build its pages again for the new item count.
        mPagerAdapter = PagerAdapter(supportFragmentManager)
        mPager.adapter = mPagerAdapter
        // ViewPager clamps an index past the last page.
        mPager.currentItem = mViewModel.selectedItemIndex.value ?: 0
    }

    /**
     * The number of pages
     */
    open fun nbFragments(): Int = mItems.size

    /**
     * Something shows over the bottom of the screen, or stops showing (mini player, keyboard...): by default the pages
     * keep their content above it
     */
    open fun onScreenStateChanged(state: InsetsManager.OnScreenState) {
        // The bottom padding equals the screen's bottom inset, so content stays above what covers
        // it.
        mPager.setPadding(0, 0, 0, InsetsManager.getInsetValue(insetsId))
    }

    /**
     * The back button of the navigation bar goes back to the previous screen
     */
    protected fun addBackButtonToNavbar() {
        mNavbar.addBackButton { onBackPressedDispatcher.onBackPressed() }
    }

    /**
     * Takes the drag layout (R.id.main_content) and the pager (R.id.viewpager) of the screen's layout, and shows the
     * pages from the selected one
     */
    protected fun initDragLayoutAndPager() {
        mDragLayout = findViewById(R.id.main_content)
        if (isDragEnabled) {
            manageDragLayout()
        } else {
            mDragLayout.setIsDragEnabled(false)
        }
        mPager = findViewById(R.id.viewpager)
        mPager.adapter = mPagerAdapter
        mPager.currentItem = mViewModel.selectedItemIndex.value ?: 0
    }

    /**
     * Lets the user drag the page down to close the screen, from the top of the page's content
     */
    protected fun manageDragLayout() {
        mDragLayout.setIsDragEnabled(true)
        mDragLayout.dragListener = object : DragLayout.DragListener {
            // A drag only starts when the page's content is at its top, so a swipe down scrolls
            // the content first.
            override fun canDrag(): Boolean = mViewModel.scrollState.isOnTop

            override fun onDrag(translationY: Float) {
                // The pages read the drag offset from the shared view model.
                mViewModel.setDragType(DetailsViewModel.DragType(translationY))
            }

            override fun onDragDismissed() {
                finish()
            }
        }
    }

    /**
     * The pages: one per item, made by the screen
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Only the current page is resumed; the others stay started.
         */
        override fun getCount(): Int = nbFragments()

        override fun getItem(position: Int): Fragment = createPageFragment(position)
    }

    companion object {
        const val EXTRA_SECTION_ID = "sectionIndex"
        const val EXTRA_SUBSECTION_INDEX = "subsectionIndex"
        const val EXTRA_ITEMS_IDS = "itemsIds"
        const val EXTRA_SELECTED_ITEM = "selectedItem"
    }
}

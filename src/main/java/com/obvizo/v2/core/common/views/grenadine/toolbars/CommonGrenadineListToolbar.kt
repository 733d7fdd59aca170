package com.obvizo.v2.core.common.views.grenadine.toolbars

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.obvizo.v2.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * The toolbar used in default Grenadine View that contains the comment icon and the bookmark icon
 */
class CommonGrenadineListToolbar : AbstractToolbar {

    //-------------------------------------------------------------------------------------
    //region ---- Data -----
    //-------------------------------------------------------------------------------------
    private val ID = R.layout.common_grenadine_list_toolbar

    // ----- UI -----
    private lateinit var mItemsContainer: GBLinearLayout
    private lateinit var mCommentItemView: CommonGrenadineListToolbarItem
    private lateinit var mBookmarkItemView: CommonGrenadineListToolbarItem

    private var mCommentsEnabled = false
    private var mBookmarksEnabled = false
    //endregion

    //-------------------------------------------------------------------------------------
    //region ---- Constructor -----
    //-------------------------------------------------------------------------------------
    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        // Inflates into this view with attachToRoot true, so the lookups below can find the
        // children. The layout must contain all three ids.
        LayoutInflater.from(context).inflate(ID, this, true)

        // Extract UI views
        mItemsContainer = findViewById(R.id.toolbar_items_list)
        mCommentItemView = findViewById(R.id.toolbar_comment_item)
        mBookmarkItemView = findViewById(R.id.toolbar_bookmark_item)
    }

    //endregion

    /**
     * Init toolbar with its main items from the section id
     */
    fun initUI(sectionId: String) {
        initUI(CommonGrenadineListToolbarUIParams(sectionId))
    }

    /**
     * Init toolbar with its main items from the section UI params
     */
    fun initUI(uiParams: CommonGrenadineListToolbarUIParams) {

        // Apply RTl if needed
        mItemsContainer.setIsRtl(uiParams.isRTL)

        // Extract icon colors
        val iconColor = uiParams.actionIconColor
        val iconSelectedColor = uiParams.actionIconSelectedColor

        // Init comment item
        mCommentsEnabled = uiParams.commentsEnabled
        if (mCommentsEnabled) {
            mCommentItemView.initUI("comment", "comment", CommonToolbarItem.ItemType.COMMENT, iconColor, iconSelectedColor)
        }

        // Init bookmark item
        mBookmarksEnabled = Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK) && uiParams.bookmarksEnabled
        // Bookmarks need both the bookmark module and the section flag. If either is off, the item
        // is hidden and initUI never shows it again.
        if (mBookmarksEnabled) {
            mBookmarkItemView.initUI("bookmark_add", "bookmark_remove", CommonToolbarItem.ItemType.FAVORITE, iconColor, iconSelectedColor)
        }
        else {
            // Only the bookmark item is hidden here. A disabled comment item keeps the visibility
            // its layout gives it, because showCommentButton skips it.
            mBookmarkItemView.visibility = View.GONE
        }
    }

    //-------------------------------------------------------------------------------------
    //region ---- Listeners -----
    //-------------------------------------------------------------------------------------
    /**
     * Set Comment listener on Comment item
     */
    fun setCommentListener(listener: (item: CommonToolbarItem) -> Unit) {
        mCommentItemView.setToolbarListener(listener)
    }

    /**
     * Set Bookmark listener on Bookmark item
     */
    fun setBookmarkListener(listener: (item: CommonToolbarItem) -> Unit) {
        mBookmarkItemView.setToolbarListener(listener)
    }
    //endregion


    //-------------------------------------------------------------------------------------
    //region ---- Toolbar functions -----
    //-------------------------------------------------------------------------------------
    /**
     * Show comment button (if section / module allows it)
     */
    override fun showCommentButton(show: Boolean, commentsCount: Int) {
        // Does nothing until initUI has enabled comments, so calls made before initUI have no
        // effect.
        if (mCommentsEnabled) {
            mCommentItemView.apply {
                visibility = if (show) View.VISIBLE else View.GONE
                // While hidden, the badge shows 0 and the item takes no clicks, whatever count is
                // passed.
                badgeNumber = if (show) commentsCount else 0
                isEnabled = show
            }
        }
    }

    /**
     *
     * Set bookmark item selected state (or not) depending on the bookmark state
     */
    override fun setFavoriteSelected(selected: Boolean) {
        // Applied even when bookmarks are disabled. The item is then GONE, so the state is not
        // visible.
        mBookmarkItemView.isSelected = selected
    }

    //endregion

    fun hasItemsShown(): Boolean {
        // Based on the flags set by initUI, not on current visibility. A comment item hidden by
        // showCommentButton(false) still counts. Returns false before initUI.
        return mCommentsEnabled || mBookmarksEnabled
    }

    /**
     * Class used to store UI settings
     */
    open class CommonGrenadineListToolbarUIParams(
        private val sectionId: String
    ) {
        /**
         * Each value is read from Settings once, when the params are built. They are vars, so
         * callers can override them before passing the params to initUI.
         */
        var isRTL = Settings.getGbsettingsSectionsIsrtl(sectionId)
        var actionIconColor = Settings.getGbsettingsSectionsActionIconColor(sectionId)
        var actionIconSelectedColor = Settings.getGbsettingsSectionsActionIconSelectedColor(sectionId)
        var commentsEnabled = Settings.getGbsettingsSectionDetailsToolbarButtonEnabled(sectionId, "iconComments")
        var bookmarksEnabled = Settings.getGbsettingsSectionDetailsToolbarButtonEnabled(sectionId, "iconFavoris")
    }
}

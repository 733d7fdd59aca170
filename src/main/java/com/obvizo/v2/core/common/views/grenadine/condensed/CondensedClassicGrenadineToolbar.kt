/*
 * Popup window holding comment, share and bookmark items over a styled background, which fades in
 * when shown and fades out before the window closes. After construction, initUI styles each item
 * and turns items on from the section's toolbar settings. setCommentsEnabled then combines that
 * setting with a runtime flag to decide whether the comment item is visible, and hasItemsToShow
 * reports whether any item would appear. Show and dismiss share one AnimatorSet field, so each new
 * fade first cancels one still running.
 */
package com.obvizo.v2.core.common.views.grenadine.condensed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.obvizo.v2.R
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.ToolbarButtonType

class CondensedClassicGrenadineToolbar(context: Context) : PopupWindow(context) {

    private val FADE_ANIMATION_DURATION: Long = 100

    /**
     * Latest fade, kept so the next show or dismiss can cancel it before starting its own.
     */
    private var mAnimatorSet: AnimatorSet? = null

    val mBackgroundView: GBBackgroundViewV2
    val mCommentItemView: CondensedClassicGrenadineToolbarItem
    val mShareItemView: CondensedClassicGrenadineToolbarItem
    val mBookmarkItemView: CondensedClassicGrenadineToolbarItem

    /**
     * Runtime flag: the comment item counts as shown only when both this and the item's
     * shouldBeEnabled are true.
     */
    private var mCommentEnabled = false

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.condensed_classic_grenadine_toolbar, null)

        mBackgroundView = view.findViewById(R.id.toolbar_background)
        mCommentItemView = view.findViewById(R.id.toolbar_item_comment)
        mShareItemView = view.findViewById(R.id.toolbar_item_share)
        mBookmarkItemView = view.findViewById(R.id.toolbar_item_bookmark)

        contentView = view
        setBackgroundDrawable(null)
        // Focusable and outside-touchable let a tap outside close the popup, which goes through
        // the overridden dismiss and its fade.
        isFocusable = true
        isOutsideTouchable = true
    }

    fun initUI(sectionId: String, shape: GBSettingsShape, tabBackgroundColor: Int, functionButtonTitleNormalColor: Int, functionButtonTitleSelectedColor: Int, isRtl: Boolean) {

        mBackgroundView.apply {
            setSettingsShape(shape)
            bgColor = tabBackgroundColor
        }

        mCommentItemView.apply {
            initUI("comment", "comment", functionButtonTitleNormalColor, functionButtonTitleSelectedColor, isRtl, Languages.getCondensedToolbarComment())
            contentDescription = Languages.getAccessibilityToolbarCommentButton()
        }

        mShareItemView.apply {
            initUI("share", "share", functionButtonTitleNormalColor, functionButtonTitleSelectedColor, isRtl, Languages.getCondensedToolbarShare())
            contentDescription = Languages.getAccessibilityToolbarShareButton()
        }



        mBookmarkItemView.apply {
            // Unlike the other two items, bookmark gets a second icon name and title, for add and
            // remove, and its selected state is switched by setIsBookmarkSelected.
            enableTextColorState = true
            initUI("bookmark_add", "bookmark_remove", functionButtonTitleNormalColor, functionButtonTitleSelectedColor, isRtl, Languages.getCondensedToolbarSaveBookmark(), Languages.getCondensedToolbarDeleteBookmark())
        }

        // Items are only ever switched on here, never off, so an item missing from the enabled
        // list keeps its earlier shouldBeEnabled. FAVORITE also needs the bookmark module to be
        // present. A COMMENT entry also resets mCommentEnabled to true, overriding an earlier
        // setCommentsEnabled(false).
        Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(sectionId).forEach { index ->
            when (Settings.getGbsettingsSectionDetailToolbarButtonType(sectionId,index)) {
                ToolbarButtonType.COMMENT -> {
                    mCommentItemView.shouldBeEnabled = true
                    mCommentEnabled = true
                }
                ToolbarButtonType.SHARE -> mShareItemView.shouldBeEnabled = true
                ToolbarButtonType.FAVORITE -> mBookmarkItemView.shouldBeEnabled = Settings.isModulePresent(ModuleType.BOOKMARK)
                else -> {
                }
            }
        }
    }

    override fun dismiss() {
        // Stops a running fade-in so two alpha animations do not fight over the background.
        if (mAnimatorSet != null && mAnimatorSet!!.isRunning){
            mAnimatorSet!!.cancel()
        }

        val objectAnimator = ObjectAnimator.ofFloat(mBackgroundView, "alpha", 1f, 0f)

        val animatorSet = AnimatorSet()

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The window itself closes only after the 100 ms fade ends, so it stays on screen
                // until then.
                super@CondensedClassicGrenadineToolbar.dismiss()
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })

        animatorSet.duration = FADE_ANIMATION_DURATION
        animatorSet.play(objectAnimator)
        animatorSet.start()
        mAnimatorSet = animatorSet
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        if (mAnimatorSet != null && mAnimatorSet!!.isRunning){
            mAnimatorSet!!.cancel()
        }

        val objectAnimator = ObjectAnimator.ofFloat(mBackgroundView, "alpha", 0f, 1f)

        val animatorSet = AnimatorSet()

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                // The window appears as the animation starts, with the background at alpha 0, so
                // it fades in rather than popping up at full opacity.
                super@CondensedClassicGrenadineToolbar.showAtLocation(parent, gravity, x, y)
            }

        })

        animatorSet.duration = FADE_ANIMATION_DURATION
        animatorSet.play(objectAnimator)
        animatorSet.start()
        mAnimatorSet = animatorSet
    }

    /**
     * Content description switches between remove and add so accessibility labels match the
     * selected state.
     */
    fun setIsBookmarkSelected(isSelected: Boolean) {
        mBookmarkItemView.apply {
            contentDescription = if (isSelected) Languages.getAccessibilityToolbarRemoveFavesButton() else Languages.getAccessibilityToolbarAddFavesButton()

            this.isSelected = isSelected
        }
    }

    fun setCommentsNumber(commentsNumber: Int) {
        // For example, 3 gives the comment title followed by " (3)"; 0 or a negative count shows
        // the title alone.
        mCommentItemView.mItemTitle.text = if (commentsNumber > 0) Languages.getCondensedToolbarComment() + " (" + commentsNumber + ")" else Languages.getCondensedToolbarComment()
    }

    fun setCommentsEnabled(isCommentsEnabled: Boolean) {
        mCommentEnabled = isCommentsEnabled
        // For example, if the section settings enable comments but this is called with false, the
        // item becomes GONE.
        mCommentItemView.visibility = if (mCommentItemView.shouldBeEnabled && mCommentEnabled) View.VISIBLE else View.GONE
    }

    fun hasItemsToShow(): Boolean {
        // Because && binds tighter than ||, the comment item counts only when both of its flags
        // are true, while share or bookmark alone is enough.
        return mCommentItemView.shouldBeEnabled && mCommentEnabled || mShareItemView.shouldBeEnabled || mBookmarkItemView.shouldBeEnabled
    }

}

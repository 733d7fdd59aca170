/*
 * Handles a tap on the comment button of a sound cell's toolbar, acting as a plain function of the
 * tapped item. It first plays the toolbar action feedback for the item. It then opens the comments
 * of the indicator's sound in the cell's section, started from the toolbar's context.
 */
package com.obvizo.v2.core.sounds.list.indicators

import com.obvizo.v2.core.comments.list.activities.CommentsListActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.sounds.list.views.SoundListGrenadineCell.SoundGrenadineCellUIParameters
import com.obvizo.v2.core.sounds.list.views.toolbar.SoundListGrenadineToolbar

/**
 * The comment button of a sound cell's toolbar: opens the comments of the cell's sound
 */
class CommentToolbarListener(private val toolbar: SoundListGrenadineToolbar,
                             private val uiParams: SoundGrenadineCellUIParameters,
                             private val indicator: SoundListGrenadineIndicator) : (CommonToolbarItem) -> Unit {

    override fun invoke(item: CommonToolbarItem) {
        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, item)
        CommentsListActivity.startActivity(toolbar.context, indicator.objectData, uiParams.mSectionId)
    }
}

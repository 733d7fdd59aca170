/*
 * Sends a request for an item's comments to one of two screens, chosen per section from the
 * settings, and passes each screen the item fields it needs.
 */
package com.obvizo.v2.core.comments.list.activities

import android.content.Context
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.data.Settings

/**
 * Opens the comments of an item: Disqus's page when the section enables Disqus, else the backend's comment list
 */
object CommentsListActivity {

    @JvmStatic
    fun startActivity(context: Context, item: GBItem, sectionId: String) {
        if (Settings.getGbsettingsSectionsDisqusenabled(sectionId)) {
            // The item's disqusUrl is used when Utils.isStringValid accepts it; otherwise the
            // item's own url is the page URL given to Disqus.
            DisqusCommentsActivity.startActivity(context, sectionId, Settings.getGbsettingsSectionsDisqusshortname(sectionId),
                if (Utils.isStringValid(item.disqusUrl)) item.disqusUrl else item.url, item.title, item.disqusIdentifier)
        } else {
            CommentListActivity.startActivity(context, sectionId, item.commentsUrl, item.commentsPostUrl, item.id, item.title)
        }
    }
}

/*
 * Builds enriched row indicators for articles and keeps its own copy of the article list, laid out
 * as a single-column linear list. Each cell can get a click listener that opens the article detail
 * screen at that position with a forward transition animation.
 */
package com.obvizo.v2.core.articles.list.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.indicators.ArticleListClassicEnrichedGrenadineIndicator
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.data.models.content.GBArticle

import java.util.ArrayList

class ArticlesListClassicEnrichedGrenadineAdapter(context: Context, sectionId: String?, private val subsectionIndex: Int) : GBBaseRecyclerAdapter<GBArticle>(context, sectionId) {

    /**
     * Mirrors the articles behind the indicators, so a click can pass the full list along with an
     * index into it.
     */
    private var mListData: ArrayList<GBArticle> = ArrayList()

    override fun addListData(listData: MutableList<GBArticle>?, appendToList: Boolean) {
        val indicators: MutableList<GBRecyclerViewIndicator<*, *, *>> = mutableListOf()
        listData?.forEach {
            indicators.add(ArticleListClassicEnrichedGrenadineIndicator(it))
        }
        listData?.let { originData ->
            if (!appendToList) mListData.clear()
            mListData.addAll(originData)
        }
        addGBListIndicators(indicators, appendToList)
    }

    fun getOnCellClickListener(position: Int): View.OnClickListener {
        return View.OnClickListener {

            // A negative position, such as -1, makes the click do nothing.
            if (position >= 0) {
                val launchIntent: Intent = NavigationAndDetailsFactory.createArticleDetailIntent(mSectionId, mListData, position, mContext, subsectionIndex)
                mContext.startActivity(launchIntent)

                if (mContext != null) {
                    // The cast requires the adapter's context to be an Activity.
                    NavigationAnimationUtils.overrideForwardAnimation(mContext as Activity, mSectionId)
                }
            }
        }
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }
}

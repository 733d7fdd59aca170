/*
 * Converts a list of articles into condensed row indicators and passes them to the base recycler
 * adapter, which lays them out as a single-column linear list.
 */
package com.obvizo.v2.core.articles.list.adapters

import android.content.Context

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.indicators.ArticleListCondensedIndicator
import com.obvizo.v2.core.data.models.content.GBArticle

class ArticleListCondensedAdapter(context: Context, sectionId: String?): GBBaseRecyclerAdapter<GBArticle>(context, sectionId) {

    override fun addListData(listData: MutableList<GBArticle>?, appendToList: Boolean) {
        // A null list adds no indicators but still calls addGBListIndicators with an empty list
        // and the given append flag.
        val indicators: MutableList<GBRecyclerViewIndicator<*, *, *>> = mutableListOf()
        listData?.forEach {
            indicators.add(ArticleListCondensedIndicator(it))
        }
        addGBListIndicators(indicators, appendToList)
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }
}

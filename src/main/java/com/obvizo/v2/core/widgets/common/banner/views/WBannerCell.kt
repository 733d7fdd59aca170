package com.obvizo.v2.core.widgets.common.banner.views

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.GrenadineWidgetUIParams
import com.obvizo.v2.core.widgets.adapters.GBWidgetsAdapter
import com.obvizo.v2.core.widgets.common.views.WidgetGrenadineCommonCell

/**
 * A widget's carousel: its cells in a row that scrolls sideways
 */
class WBannerCell(context: Context) : WidgetGrenadineCommonCell<GrenadineWidgetUIParams>(context) {

    lateinit var recyclerView: GBRecyclerView
        private set

    override fun findViews() {
        recyclerView = GBRecyclerView(context)
        cellContent.addView(recyclerView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows these cells, in a row of this height (0: as high as the cells)
     */
    fun showItems(items: List<GBWidgetItem>, height: Int) {
        recyclerView.layoutParams.height = if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT
        recyclerView.setGBAdapter(GBWidgetsAdapter(context, uiParameters.mSectionId, RecyclerView.HORIZONTAL).apply { addListData(items, false) })
    }

    // the carousel's look is the widget's (see GBWidgetGrenadineIndicator): its cells draw their own shape, border and shadow
    override fun applyShape() {}

    override fun applyBorder() {}

    override fun applyShadow() {}
}

package com.obvizo.v2.core.events.list.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.events.list.indicator.EventListCondensedIndicator
import java.util.Calendar

class EventListCondensedAdapter(context: Context, sectionId: String?) : GBBaseRecyclerAdapter<GBEvent>(context, sectionId) {

    /**
     * The events are grouped by their start day: the last one of each day (or of the list) closes its group. On a
     * next page, the previous page's last event is told again, now that it has a follower
     */
    override fun addListData(listData: MutableList<GBEvent>?, appendToList: Boolean) {
        val indicators = listData.orEmpty().map { EventListCondensedIndicator(it) }
        val previous = if (appendToList) gbListRecycleViewIndicatores.map { it as EventListCondensedIndicator } else emptyList()
        val all = previous + indicators
        all.forEachIndexed { i, indicator ->
            indicator.setMIsLastInGroup(i == all.lastIndex || startDay(indicator.objectData) != startDay(all[i + 1].objectData))
        }
        addGBListIndicators(indicators, appendToList)
    }

    private fun startDay(event: GBEvent): Pair<Int, Int>? {
        val start = event.startDate ?: return null
        val calendar = Calendar.getInstance().apply { time = start }
        return Pair(calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR))
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }
}

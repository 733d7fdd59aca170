/*
 * Tells whether an all-day event starts and ends on one calendar day, comparing its dates in the
 * device's default calendar and time zone.
 */
package com.obvizo.v2.core.common.utils

import com.obvizo.v2.core.data.models.content.GBEvent
import java.util.Calendar
import java.util.Date

object EventUtils {

    /**
     * An all-day event that starts and ends the same day
     */
    fun isEventAllDayAndSingleDay(event: GBEvent): Boolean {
        if (!event.isAllDay) return false
        val start = event.startDate ?: return false
        // An event with no end date counts as lasting a single day.
        val end = event.endDate ?: return true
        return isSameDay(start, end)
    }

    private fun isSameDay(first: Date, second: Date): Boolean {
        val firstDay = Calendar.getInstance().apply { time = first }
        val secondDay = Calendar.getInstance().apply { time = second }
        // The year is checked as well, so the same day of year in two different years is not the
        // same day.
        return firstDay.get(Calendar.YEAR) == secondDay.get(Calendar.YEAR)
                && firstDay.get(Calendar.DAY_OF_YEAR) == secondDay.get(Calendar.DAY_OF_YEAR)
    }
}

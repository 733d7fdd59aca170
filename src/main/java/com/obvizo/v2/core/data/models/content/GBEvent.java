/*
 * Extends GBItem's parsing with start and end dates, an all-day flag, an address and a shop link,
 * and adds the event's tags to template filling.
 */
package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;

/** An event ("type": "event"): "startDate", "endDate" (ISO 8601), "allDay", "address", "shopUrl". */
public class GBEvent extends GBItem {

    private final Date mStartDate;
    private final Date mEndDate;
    private final boolean mAllDay;
    private final String mAddress;
    private final String mShopUrl;

    public GBEvent(JsonNode json) {
        super(json);
        // Parsed by GBItem.date, so an absent or unreadable date is stored as null and does not
        // throw.
        mStartDate = date(json, "startDate");
        mEndDate = date(json, "endDate");
        // A missing "allDay" reads as false.
        mAllDay = json.path("allDay").asBoolean(false);
        mAddress = text(json, "address");
        mShopUrl = text(json, "shopUrl");
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public boolean isAllDay() {
        return mAllDay;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getShopUrl() {
        return mShopUrl;
    }

    /** Also fills [STARTDATE], [ENDDATE] and [ADDRESS]. */
    @Override
    public String replaceTagsInString(String template) {
        // The base tags are filled first, then the event's own. A null date becomes "" through
        // formatDate, and a null template has already become "" in the base method.
        return super.replaceTagsInString(template)
                .replace("[STARTDATE]", formatDate(mStartDate))
                .replace("[ENDDATE]", formatDate(mEndDate))
                .replace("[ADDRESS]", mAddress);
    }
}

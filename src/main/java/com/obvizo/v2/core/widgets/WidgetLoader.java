package com.obvizo.v2.core.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.widgets.common.header.data.GBWidgetHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the rows of one widget of a home section (gbsettings.widgets.&lt;widgetId&gt;): its header, when enabled,
 * then its items, and tells its listener each time they change
 */
public abstract class WidgetLoader {

    /**
     * Told when a widget's rows change
     */
    public interface WidgetLoaderListener {
        void onWidgetItemsRefreshed(WidgetLoader loader);
    }

    protected final Context mContext;
    protected final String mWidgetId;
    /** The section whose items the widget shows */
    protected String mParentSectionWidgetId;
    protected List<GBWidgetItem> mWidgetItems = new ArrayList<>();
    private final WidgetLoaderListener mListener;

    public WidgetLoader(Context context, String widgetId, WidgetLoaderListener listener) {
        mContext = context;
        mWidgetId = widgetId;
        mListener = listener;
        mParentSectionWidgetId = WidgetsSettings.getGbsettingsWidgetsSectionid(widgetId);
    }

    /**
     * Makes the widget's rows (fetching what they show); notifyDataRefreshed() hands them out
     */
    public abstract void loadWidget();

    /**
     * The widget's rows, header first
     */
    public List<GBWidgetItem> getWidgetItems() {
        return mWidgetItems;
    }

    /**
     * Puts the header on top of the rows the subclass made, when the widget has one and rows, and tells the listener
     */
    protected void notifyDataRefreshed() {
        if (WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId) && !mWidgetItems.isEmpty()) {
            GBLinkNavigation sourceSection = new GBLinkNavigation();
            sourceSection.setSectionid(mParentSectionWidgetId);
            mWidgetItems.add(0, new GBWidgetHeader.Builder(mWidgetId, getHeaderType())
                    .setTitle(WidgetsSettings.getGbsettingsWidgetsHeaderTitle(mWidgetId))
                    .setId(mWidgetId + "_HEADER")
                    .setParentWidgetSectionId(mParentSectionWidgetId)
                    .setIsFirstItem(true)
                    .setShowBorderTop(applyTopBorderToHeader())
                    .setClickListener(view -> GBLinkNavigationController.openLinkNavigation(mContext, sourceSection))
                    .build());
        }
        mListener.onWidgetItemsRefreshed(this);
    }

    /**
     * Starts a screen with the given transition
     */
    protected void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
        mContext.startActivity(intent);
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * The item type of the widget's header
     */
    public int getHeaderType() {
        return 98;
    }

    public boolean applyTopBorderToHeader() {
        return true;
    }
}

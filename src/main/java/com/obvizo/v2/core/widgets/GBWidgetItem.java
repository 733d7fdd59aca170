/*
 * Holds the data of one row of a widget list, made through the nested Builder. The Builder creates
 * the item, or takes one a subclass's builder made. Each setter writes one field of that same
 * instance and returns the builder, and build() hands the instance back. The widget id and type
 * are fixed at construction; the rest keeps its defaults unless set: an empty parent section id,
 * false flags, a span width of 1 and no click listener. The fields are private and written only by
 * the Builder, so the getters just read what the builder left.
 */
package com.obvizo.v2.core.widgets;

import android.view.View;

/**
 * A row of the home section's list: a widget's header, one of its items, or its carousel (GBWidgetBannerItem).
 * Its type picks the indicator that shows it (GBWidgetsAdapter).
 */
public class GBWidgetItem {

    private final String mWidgetId;
    private final int mType;
    /**
     * Null until setId is called.
     */
    private String mId;
    /**
     * Starts empty rather than null, so a builder that never sets it still gives a non-null id.
     */
    private String mParentWidgetSectionId = "";
    private boolean mIsFirstItem;
    private boolean mIsLastItem;
    private boolean mShowBorderTop;
    private boolean mShowBorderBottom;
    private boolean mShouldApplyMarginTop;
    private boolean mShouldApplyMarginBottom;
    private boolean mShouldApplyPaddingTop;
    private boolean mShouldApplyPaddingBottom;
    /**
     * Defaults to 1f unless setSpanWidth changes it.
     */
    private float mSpanWidth = 1f;
    private View.OnClickListener mClickListener;

    /**
     * Items are made through a Builder (or a subclass's builder); the widget id and type cannot
     * change afterwards.
     */
    protected GBWidgetItem(String widgetId, int type) {
        mWidgetId = widgetId;
        mType = type;
    }

    public String getWidgetId() {
        return mWidgetId;
    }

    public int getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    /**
     * The section whose items the widget shows
     */
    public String getParentWidgetSectionId() {
        return mParentWidgetSectionId;
    }

    public boolean isFirstItem() {
        return mIsFirstItem;
    }

    public boolean isLastItem() {
        return mIsLastItem;
    }

    public boolean shouldApplyMarginTop() {
        return mShouldApplyMarginTop;
    }

    public boolean shouldApplyMarginBottom() {
        return mShouldApplyMarginBottom;
    }

    public boolean shouldApplyPaddingTop() {
        return mShouldApplyPaddingTop;
    }

    public boolean shouldApplyPaddingBottom() {
        return mShouldApplyPaddingBottom;
    }

    /**
     * What a tap on the row does (opens the item's detail), null when nothing
     */
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    /**
     * Builds an item; the subclasses' builders add their own setters, to call first in the chain
     */
    public static class Builder {

        /**
         * The single instance every setter writes into; build() returns this same object, so using
         * the builder after build() changes the item already handed out.
         */
        protected final GBWidgetItem mItem;

        public Builder(String widgetId, int type) {
            // The public path makes a plain GBWidgetItem; subclass builders pass their own
            // instance through the protected constructor instead, so the setters here fill the
            // subclass's fields too.
            this(new GBWidgetItem(widgetId, type));
        }

        protected Builder(GBWidgetItem item) {
            mItem = item;
        }

        public Builder setId(String id) {
            mItem.mId = id;
            return this;
        }

        public Builder setParentWidgetSectionId(String sectionId) {
            mItem.mParentWidgetSectionId = sectionId;
            return this;
        }

        public Builder setIsFirstItem(boolean isFirstItem) {
            mItem.mIsFirstItem = isFirstItem;
            return this;
        }

        public Builder setIsLastItem(boolean isLastItem) {
            mItem.mIsLastItem = isLastItem;
            return this;
        }

        public Builder setShowBorderTop(boolean showBorderTop) {
            mItem.mShowBorderTop = showBorderTop;
            return this;
        }

        public Builder setShowBorderBottom(boolean showBorderBottom) {
            mItem.mShowBorderBottom = showBorderBottom;
            return this;
        }

        /**
         * Stores the flag that shouldApplyMarginTop() returns; the margin setters are spelled
         * setShoulApply while the padding ones are setShouldApply.
         */
        public Builder setShoulApplyMarginTop(boolean apply) {
            mItem.mShouldApplyMarginTop = apply;
            return this;
        }

        public Builder setShoulApplyMarginBottom(boolean apply) {
            mItem.mShouldApplyMarginBottom = apply;
            return this;
        }

        public Builder setShouldApplyPaddingTop(boolean apply) {
            mItem.mShouldApplyPaddingTop = apply;
            return this;
        }

        public Builder setShouldApplyPaddingBottom(boolean apply) {
            mItem.mShouldApplyPaddingBottom = apply;
            return this;
        }

        public Builder setSpanWidth(float spanWidth) {
            mItem.mSpanWidth = spanWidth;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            mItem.mClickListener = clickListener;
            return this;
        }

        /**
         * Returns the built instance itself, not a copy: two calls give the same object.
         */
        public GBWidgetItem build() {
            return mItem;
        }
    }
}

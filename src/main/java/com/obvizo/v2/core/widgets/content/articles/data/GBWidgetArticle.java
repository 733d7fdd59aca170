/*
 * An article widget's row: the widget item plus the article it shows, set through the builder.
 */
package com.obvizo.v2.core.widgets.content.articles.data;

import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * An article shown by an article widget
 */
public class GBWidgetArticle extends GBWidgetItem {

    /**
     * Null until setArticle is called.
     */
    private GBArticle mArticle;

    protected GBWidgetArticle(String widgetId, int type) {
        super(widgetId, type);
    }

    public GBArticle getArticle() {
        return mArticle;
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String widgetId, int type) {
            super(new GBWidgetArticle(widgetId, type));
        }

        /**
         * The cast holds because this builder's constructor made the item a GBWidgetArticle.
         */
        public Builder setArticle(GBArticle article) {
            ((GBWidgetArticle) mItem).mArticle = article;
            return this;
        }
    }
}

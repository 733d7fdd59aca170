package com.obvizo.v2.core.widgets.content.videos.indicators

import com.obvizo.v2.core.widgets.content.articles.indicators.BookmarkListener as ArticleBookmarkListener
import com.obvizo.v2.core.widgets.content.articles.indicators.CommentListener as ArticleCommentListener
import com.obvizo.v2.core.widgets.content.articles.indicators.FavoriteObserver as ArticleFavoriteObserver

// The video cells' toolbars work as the article cells' ones
typealias CommentListener = ArticleCommentListener
typealias BookmarkListener = ArticleBookmarkListener
typealias FavoriteObserver = ArticleFavoriteObserver
typealias GBWidgetVideoImmersiveCardBannerIndicatorCommentListener = ArticleCommentListener
typealias GBWidgetVideoImmersiveCardBannerIndicatorBookmarkListener = ArticleBookmarkListener
typealias GBWidgetVideoImmersiveCardBannerIndicatorFavoriteObserver = ArticleFavoriteObserver

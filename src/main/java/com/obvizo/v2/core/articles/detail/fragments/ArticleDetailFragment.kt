/*
 * Shows one article as a page of the article detail. onCreateView reads the section id, article id
 * and page index from the arguments newInstance sets, takes the article from the data manager's
 * detail cache and fills the header (thumbnail, title, infos) from the section's settings. loadWV
 * then fills the web view, either with the article's HTML content wrapped by formatHtml or with
 * its URL. Each scroll of the scroll view goes to the hosting ArticleDetailActivity and updates
 * the scroll state in the activity's shared DetailsViewModel. That state is also refreshed when
 * the view model selects this page's index.
 */
package com.obvizo.v2.core.articles.detail.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.obvizo.v2.R
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity
import com.obvizo.v2.core.common.fragments.ContentWebViewBaseFragment
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ObservableScrollView
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.common.views.dragview.DragLayoutUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.data.Settings

/**
 * A page of the article detail: the article's thumbnail, title, author and infos, then its HTML content in a web view
 * (its page at its URL when it has no content)
 */
class ArticleDetailFragment : ContentWebViewBaseFragment(), ObservableWebView.OnScrollChangedCallback {

    private var mSectionId = ""
    private var mArticle: GBItem? = null
    private lateinit var mScrollView: ObservableScrollView
    private lateinit var mWebView: WebView
    private lateinit var mViewModel: DetailsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.article_detail_fragment, container, false)
        // A missing argument gives "", and the settings are then read for an empty section id.
        mSectionId = requireArguments().getString(ARG_SECTION_ID) ?: ""
        // The article can be null when it is not in the cache, and mArticle then stays null, so
        // loadWV returns without loading anything.
        val article = DataManager.instance().getItemFromCacheForDetails(requireArguments().getString(ARG_ARTICLE_ID))
        mArticle = article
        // Scoped to the activity, so every page of the detail shares one DetailsViewModel and
        // writes into the same scrollState.
        mViewModel = ViewModelProvider(requireActivity())[DetailsViewModel::class.java]

        // A background color of 0 in the settings falls back to white.
        view.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId).takeIf { it != 0 } ?: Color.WHITE)
        mScrollView = view.findViewById(R.id.article_detail_scrollview)
        // Top padding equal to the collapsed navbar's height keeps the header from starting under
        // the navbar.
        mScrollView.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0)
        mScrollView.addOnScrollChangedCallback(this)
        mWebView = view.findViewById(R.id.article_detail_content)
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId))
        // Without an article the header views keep the state the layout gives them.
        if (article == null) return view

        val thumb = view.findViewById<ImageView>(R.id.article_detail_thumb)
        // The thumbnail is shown only when the setting allows it and the URL is non-blank;
        // otherwise it keeps its layout visibility.
        if (Settings.getGbsettingsSectionDetailShowThumb(mSectionId) && Utils.isStringValid(article.largeThumbnailByDensity)) {
            thumb.visibility = View.VISIBLE
            DataManager.instance().loadItemImage(article.largeThumbnailByDensity, thumb, null)
        }
        val title = view.findViewById<GBTextView>(R.id.article_detail_title)
        title.setGBSettingsFont(Settings.getGbsettingsSectionDetailTitlefont(mSectionId))
        title.text = article.title
        val infos = view.findViewById<GBTextView>(R.id.article_detail_infos)
        infos.setGBSettingsFont(Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId))
        // Each part is kept only if its setting enables it, blank parts are dropped, and the rest
        // are joined. For example, author "x" and an infos text "y" give "x · y", and author "x"
        // with a blank infos text gives "x".
        infos.text = listOfNotNull(
            article.author.takeIf { Settings.getGbsettingsSectionsDetailShowauthor(mSectionId) },
            article.replaceTagsInString(Settings.getGbsettingsSectionsDetailInfosTemplate(mSectionId)).takeIf { Settings.getGbsettingsSectionsDetailInfosEnabled(mSectionId) }
        ).filter { Utils.isStringValid(it) }.joinToString(" · ")
        // Hidden when both parts were dropped, so an empty line takes no space.
        infos.visibility = if (infos.text.isEmpty()) View.GONE else View.VISIBLE

        // the drag of the screen follows the scroll of the page shown
        mViewModel.selectedItemIndex.observe(viewLifecycleOwner) { index ->
            if (index == requireArguments().getInt(ARG_INDEX)) updateScrollState()
        }
        return view
    }

    override fun loadWV() {
        val article = mArticle ?: return
        if (Utils.isStringValid(article.content)) {
            // The article's URL, or the settings' base URL when it is empty, becomes the page's
            // base, so relative links and images in the content resolve against it.
            mWebView.loadDataWithBaseURL(article.url.ifEmpty { Settings.getBaseUrl() }, formatHtml(article.content), "text/html", "UTF-8", null)
        } else {
            // With no content, the article's own page is loaded from its URL.
            mWebView.loadUrl(article.url)
        }
    }

    private fun formatHtml(content: String): String {
        val font = Settings.getGbsettingsSectionsDetailTextfont(mSectionId)
        // The viewport meta fits the page to the device width, and the max-width rule keeps
        // images, iframes and videos inside it.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>" +
            "body{margin:0 12px 12px;font-size:${font.size}px;color:${UiUtils.colorForCss(font.color)};}" +
            "a{color:${UiUtils.colorForCss(Settings.getGbsettingsSectionDetailLinkcolor(mSectionId))};}" +
            "img,iframe,video{max-width:100%;height:auto;}</style></head><body>$content</body></html>"
    }

    /**
     * Forwarded only when the host is an ArticleDetailActivity; the scroll state is updated in
     * every case.
     */
    override fun onScroll(previousScroll: Int, currentScroll: Int) {
        (activity as? ArticleDetailActivity)?.onScroll(previousScroll, currentScroll)
        updateScrollState()
    }

    private fun updateScrollState() {
        // When getViewScrollState returns null, the view model keeps its previous state.
        DragLayoutUtils.getViewScrollState(mScrollView)?.let { mViewModel.scrollState = it }
    }

    companion object {
        private const val ARG_SECTION_ID = "section_index"
        private const val ARG_ARTICLE_ID = "articleId"
        private const val ARG_INDEX = "article_index"

        /**
         * The index is what the selectedItemIndex observer compares against to know when this page
         * is the one shown.
         */
        fun newInstance(sectionId: String, articleId: String, index: Int): ArticleDetailFragment =
            ArticleDetailFragment().apply { arguments = bundleOf(ARG_SECTION_ID to sectionId, ARG_ARTICLE_ID to articleId, ARG_INDEX to index) }
    }
}

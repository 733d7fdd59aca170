package com.obvizo.v2.core.common.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * A page whose content shows in a web view (the pages of the detail screens): the page loads it once its view is made
 */
abstract class ContentWebViewBaseFragment : Fragment() {

    /**
     * The parameters the page's scripts are given (_GB.params): those of the link that opened the screen, from its
     * query; null when the screen was not opened from a link
     */
    val pageParams: Map<String, Any>?
        get() = activity?.intent?.data?.let { uri -> uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" } }

    /**
     * Loads the page's content into its web view
     */
    abstract fun loadWV()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadWV()
    }
}

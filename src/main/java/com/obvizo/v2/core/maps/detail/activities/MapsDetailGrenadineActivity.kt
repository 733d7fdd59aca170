package com.obvizo.v2.core.maps.detail.activities

import android.content.Context
import androidx.fragment.app.Fragment
import com.obvizo.v2.core.articles.detail.views.ArticleDetailToolbar
import com.obvizo.v2.core.maps.detail.fragments.MapsDetailGrenadineFragment
import com.obvizo.v2.data.SettingsConstants

/**
 * The map-point detail (Grenadine template): swipes between the points of a list
 * (NavigationAndDetailsFactory.createMapDetailIntent); its toolbar comments, shares and bookmarks the point shown
 */
class MapsDetailGrenadineActivity : MapsDetailActivity<ArticleDetailToolbar>() {

    override val contentTypeByDefault = SettingsConstants.ContentTemplateType.MAP_DETAIL_GRENADINE

    override fun generateToolbar(context: Context) = ArticleDetailToolbar(context).apply { initUI(mSectionId, this@MapsDetailGrenadineActivity) }

    override fun createPageFragment(position: Int): Fragment =
        MapsDetailGrenadineFragment.newInstance(mSectionId, mMaps!![position], mAdView != null, position)
}

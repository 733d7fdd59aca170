package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.roots.floatingtabbar.FloatingTabBarRootBrowsingActivity;
import com.obvizo.v2.data.Settings;

import androidx.fragment.app.Fragment;

/**
 * Follows the links of the app: links to its own sections, web pages, and the way back to the root screen
 */
public class GBLinksManager {

    private static final GBLinksManager sInstance = new GBLinksManager();

    public static GBLinksManager instance() {
        return sInstance;
    }

    /**
     * The backend's address, where the sections' pages and files are served
     */
    public static String getAppBaseURL() {
        return Settings.getBaseUrl();
    }

    /**
     * A link is shown when the section it opens is in the app's settings
     */
    public static boolean shouldDisplayLink(GBLinkNavigation linkNavigation) {
        return linkNavigation != null && Settings.getGbsettingsSections(linkNavigation.getSectionid()) != null;
    }

    public static void openYoutubePlayer(Activity activity, String youtubeVideoId, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeVideoId)));
        } catch (ActivityNotFoundException e) {
            IntentUtils.doActionView(activity, url);
        }
    }

    /**
     * Opens the app's section that a link of the backend points to (baseUrl/rewritedUrl of the section), over the
     * root screen
     *
     * @return whether the link was one of the app's sections
     */
    public boolean processInternalLink(String url, GBLinkContextBundle contextBundle) {
        String sectionId = Settings.getSectionIdForUrl(url);
        if (sectionId == null || !(contextBundle.getContext() instanceof RootActivity)) return false;
        Fragment fragment = NavigationAndDetailsFactory.createSectionFragment(sectionId);
        if (fragment == null) return false;
        NavigationAndDetailsFactory.pushSectionFragment((RootActivity) contextBundle.getContext(), sectionId, fragment);
        return true;
    }

    /**
     * Follows a link: one of the app's sections opens in the app, another page in the app's browser or, when asked, in
     * the device's browser
     */
    public void processLink(Activity activity, String url, String sectionId, boolean openInExternalBrowser) {
        if (!Utils.isStringValid(url) || processInternalLink(url, GBLinkContextBundle.Companion.createWebviewContext(activity, url, sectionId))) {
            return;
        }
        if (openInExternalBrowser) {
            IntentUtils.doActionView(activity, url);
        } else {
            goToCustomOrExternalWeb(activity, url, sectionId);
        }
    }

    /**
     * Opens a web page in the app's browser, or in the device's browser when the section disables the app's one
     */
    public void goToCustomOrExternalWeb(Activity activity, String url, String sectionId) {
        if (Settings.getGbsettingsSectionsDisablecustombrowser(sectionId)) {
            IntentUtils.doActionView(activity, url);
        } else {
            IntentUtils.startInternalBrowser(activity, url, sectionId);
        }
    }

    /**
     * Goes back to the root screen, closing the screens over it
     */
    public void navigateToRoot(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, FloatingTabBarRootBrowsingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("navigateToRoot", true);
        activity.startActivity(intent);
    }
}

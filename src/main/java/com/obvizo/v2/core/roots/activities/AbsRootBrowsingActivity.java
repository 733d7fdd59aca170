/*
 * Runs the app's root screen. initUI reads the element ids of the browsing mode that the subclass
 * names and builds one indicator per element, plus a More indicator when they do not all fit on
 * the bar. It hands these to the subclass's menu view and opens the first element. openElementItem
 * and openRootSection clear the fragment back stack and push the chosen section. isMenuOpened
 * decides what back does, and bannerAdObscuredByMenu reports whether the open menu covers the
 * banner. onNewIntent returns either to the home element or to the initial navigation depth.
 */
package com.obvizo.v2.core.roots.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.activityresult.ActivityResultManager;
import com.obvizo.v2.core.common.viewmodels.BrowsingModeViewModel;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.data.models.settings.GBSettingsMedia;
import com.obvizo.v2.core.roots.BrowsingSettings;
import com.obvizo.v2.core.roots.elements.GBBaseBrowsingElementItem;
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBrowsingElementClassicLink;
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.indicators.FloatingTabBarBottomClassicLinkIndicator;
import com.obvizo.v2.core.roots.floatingtabbar.othermenu.indicators.FloatingTabBarFullscreenClassicLinkIndicator;
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator;
import com.obvizo.v2.core.roots.views.AbsRootMenuView;
import com.obvizo.v2.core.walkthrough.WalkthroughDisplayManager;
import com.obvizo.v2.core.walkthrough.fragments.WalkthroughFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Root screen of the app: a content container where the sections open, and a menu of the sections (the elements of the
 * browsing settings) that its subclass provides
 */
public abstract class AbsRootBrowsingActivity<T extends AbsRootMenuView> extends RootActivity
        implements WalkthroughFragment.WalkthroughDismissListener {

    /** The bar shows this many links at most, and "More" for the others */
    private static final int MAX_LINKS_ON_BAR = 3;

    private ViewGroup menuContainer;
    private ViewGroup rootContainer;
    private boolean isMenuOpened = false;
    /**
     * Starts false, so observers see the banner as uncovered until showMenu runs.
     */
    private final MutableLiveData<Boolean> bannerAdObscuredByMenu = new MutableLiveData<>(false);
    /**
     * Stays null until initUI finds at least one element; until then, onNewIntent ignores
     * navigateToHome.
     */
    private GBBaseBrowsingElementItem homeElementItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browsing_root_activity);
        menuContainer = findViewById(R.id.menuContainer);
        rootContainer = findViewById(R.id.rootContainer);
        ActivityResultManager.INSTANCE.registerForActivityResult(this);
    }

    @Override
    protected void onDestroy() {
        ActivityResultManager.INSTANCE.unRegisterActivity(this);
        super.onDestroy();
    }

    public abstract T getRootMenuView();

    public abstract BrowsingSettings.GBBrowsingModeType getBrowsingModeType();

    /**
     * This is the number of back stack entries that count as the root level. Back and
     * navigateToRoot pop only above it, and a tap on the shown tab scrolls to the top only at or
     * below it.
     */
    protected int getInitialNavigationDepth() {
        return 1;
    }

    /**
     * Subclasses return true when their open menu covers the banner ad; showMenu publishes this
     * value.
     */
    protected boolean isAdCoveredByMenuWhenOpened() {
        return false;
    }

    public ViewGroup getMenuContainer() {
        return menuContainer;
    }

    public ViewGroup getRootContainer() {
        return rootContainer;
    }

    public boolean isMenuOpened() {
        return isMenuOpened;
    }

    public void setMenuOpened(boolean menuOpened) {
        isMenuOpened = menuOpened;
    }

    public MutableLiveData<Boolean> getBannerAdObscuredByMenu() {
        return bannerAdObscuredByMenu;
    }

    /**
     * Builds the menu's elements from the browsing settings, then opens the first one, and shows the walkthrough when it is due
     */
    protected void initUI() {
        List<String> elementIds = BrowsingSettings.getGBSettingsRootBrowsingElementsorderNode(getBrowsingModeType());
        // More is needed only past four elements. With 4 ids, all four fit on the bar. With 5 ids,
        // the bar shows three links and More, and the fourth and fifth elements go to the
        // fullscreen menu.
        boolean withOtherMenu = elementIds.size() > MAX_LINKS_ON_BAR + 1;
        List<GBBaseBrowsingElementIndicator<View, GBBaseBrowsingElementItem, GBBaseBrowsingElementIndicator.AbsBrowsingIndicatorUIParameters>> indicators = new ArrayList<>();
        for (int i = 0; i < elementIds.size(); i++) {
            // More is inserted just before the fourth element, so it takes the bar's last place.
            // For example, 6 ids give a bar of 0, 1, 2 and More, and a fullscreen menu of 3, 4 and
            // 5, which makes 7 indicators.
            if (withOtherMenu && i == MAX_LINKS_ON_BAR) {
                indicators.add(GBBaseBrowsingElementIndicator.asElementIndicator(new FloatingTabBarBottomClassicLinkIndicator(new FloatingTabBarBrowsingElementClassicLink(
                        "other_menu", GBBaseBrowsingElementItem.ElementItemType.GBELEMENT_TABBAROTHERMENU, new GBLinkNavigation(),
                        Languages.getMore(), BrowsingSettings.getGbsettingsRootBrowsingOthermenuIcon(getBrowsingModeType()), false, null))));
            }
            String elementId = elementIds.get(i);
            GBLinkNavigation linkNavigation = new GBLinkNavigation();
            linkNavigation.setSectionid(BrowsingSettings.getGbsettingsRootBrowsingElementSectionid(getBrowsingModeType(), elementId));
            boolean onFullscreenMenu = withOtherMenu && i >= MAX_LINKS_ON_BAR;
            FloatingTabBarBrowsingElementClassicLink link = new FloatingTabBarBrowsingElementClassicLink(elementId,
                    GBBaseBrowsingElementItem.ElementItemType.GBELEMENT_CLASSICLINK, linkNavigation,
                    BrowsingSettings.getGbsettingsRootBrowsingElementTitle(getBrowsingModeType(), elementId),
                    BrowsingSettings.getGbsettingsRootBrowsingElementIcon(getBrowsingModeType(), elementId), onFullscreenMenu,
                    BrowsingSettings.getGbsettingsRootBrowsingElementOverride(getBrowsingModeType(), elementId));
            // Elements from index MAX_LINKS_ON_BAR onward get the fullscreen indicator and the
            // others get the bar indicator; both wrap the same kind of link item.
            indicators.add(GBBaseBrowsingElementIndicator.asElementIndicator(onFullscreenMenu ? new FloatingTabBarFullscreenClassicLinkIndicator(link) : new FloatingTabBarBottomClassicLinkIndicator(link)));
        }

        // The menu view receives openElementItem as its tap callback before its indicators are
        // set.
        getRootMenuView().initMenuUI(this::openElementItem);
        getRootMenuView().setElementIndicators(indicators);

        if (!indicators.isEmpty()) {
            // The first indicator is always a real link, since More is only ever inserted at index
            // 3, so home is the first element of elementsOrder.
            homeElementItem = indicators.get(0).getObjectData();
            openElementItem(homeElementItem);
        }

        if (WalkthroughDisplayManager.INSTANCE.shouldDisplayWalkthrough()) {
            WalkthroughDisplayManager.INSTANCE.initializeWalkthrough(this);
        }
    }

    /**
     * The walkthrough shows once: not again after the user skipped or completed it
     */
    @Override
    public void onWalkthroughDismissed() {
        WalkthroughDisplayManager.INSTANCE.setShouldDisplayWalkthrough(false);
    }

    /**
     * Opens the section of an element in the content container and selects its indicator
     */
    public void openElementItem(GBBaseBrowsingElementItem gbBaseBrowsingElementItem) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.root_fragment_container);
        // A tap on the section already shown, matched by the shown fragment's tag, does not reload
        // it when the menu is closed and nothing is pushed above the root level. For example, with
        // depth 1 and a detail pushed (2 entries), the tap reopens the section from scratch
        // instead.
        if (!isMenuOpened && shown != null && gbBaseBrowsingElementItem.getLinkNavigation().getSectionid().equals(shown.getTag())
                && getSupportFragmentManager().getBackStackEntryCount() <= getInitialNavigationDepth()) {
            // The section shown: its list goes back to the top
            new ViewModelProvider(this).get(BrowsingModeViewModel.class).requestScrollToTop();
            return;
        }
        if (isMenuOpened) {
            hideMenu();
        }
        openRootSection(gbBaseBrowsingElementItem.getLinkNavigation().getSectionid());
        getRootMenuView().selectElementIndicator(gbBaseBrowsingElementItem.getElementId());
    }

    /**
     * Replaces what the content container shows by the screen of a section
     */
    public void openRootSection(String sectionId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, so the new section
        // becomes the bottom of the stack.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = NavigationAndDetailsFactory.createSectionFragment(sectionId);
        if (fragment != null) {
            pushFragment(sectionId, fragment, 0, 0, 0, 0, true);
        }
    }

    public void showMenu() {
        isMenuOpened = true;
        getRootMenuView().onShowMenu();
        // With the default isAdCoveredByMenuWhenOpened, the banner is never reported as obscured,
        // and hideMenu always resets it to false.
        bannerAdObscuredByMenu.setValue(isAdCoveredByMenuWhenOpened());
    }

    public void hideMenu() {
        isMenuOpened = false;
        getRootMenuView().onHiddingMenu();
        bannerAdObscuredByMenu.setValue(false);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back closes an open menu first, then pops while above the root level, and finishes only
        // at the root level. For example, with depth 1, two entries pop to one, and at one entry
        // the activity finishes.
        if (isMenuOpened) {
            hideMenu();
        } else if (fragmentManager.getBackStackEntryCount() > getInitialNavigationDepth()) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // navigateToHome is checked first, so an intent carrying both flags only goes home.
        if (intent.getBooleanExtra("navigateToHome", false) && homeElementItem != null) {
            openElementItem(homeElementItem);
        } else if (intent.getBooleanExtra("navigateToRoot", false)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            while (fragmentManager.getBackStackEntryCount() > getInitialNavigationDepth()) {
                // The immediate pop updates the count on each pass. popBackStack only schedules
                // the pop, so with it the count would not fall and the loop would not end.
                fragmentManager.popBackStackImmediate();
            }
        }
    }
}

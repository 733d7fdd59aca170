package com.obvizo.v2.core.roots.elements;

import com.obvizo.v2.core.data.models.GBLinkNavigation;

/**
 * An element of the root menu (a tab of the tab bar, an item of the fullscreen menu): its id and the link it opens
 */
public class GBBaseBrowsingElementItem {

    public enum ElementItemType {
        GBELEMENT_CLASSICLINK,
        GBELEMENT_TABBAROTHERMENU
    }

    public enum BrowsingElementLocation {
        ROOT
    }

    private final String elementId;
    private final ElementItemType elementItemType;
    private final GBLinkNavigation linkNavigation;
    private final BrowsingElementLocation browsingElementLocation = BrowsingElementLocation.ROOT;

    public GBBaseBrowsingElementItem(String elementId, ElementItemType elementItemType, GBLinkNavigation linkNavigation) {
        this.elementId = elementId;
        this.elementItemType = elementItemType;
        this.linkNavigation = linkNavigation;
    }

    public String getElementId() {
        return elementId;
    }

    public ElementItemType getElementItemType() {
        return elementItemType;
    }

    public GBLinkNavigation getLinkNavigation() {
        return linkNavigation;
    }

    public BrowsingElementLocation getBrowsingElementLocation() {
        return browsingElementLocation;
    }
}

package com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements;

/**
 * An element of the floating tab bar says whether it stands on the bar or on the fullscreen menu
 */
public interface IFloatingTabBarElementValidation {
    boolean isOnFullscreenMenu();
}

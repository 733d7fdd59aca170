package com.obvizo.v2.core.common.views;

import com.obvizo.v2.core.common.utils.PermissionsUtils;

public final class PluginWebViewLambda6 implements PermissionsUtils.PermissionResultCallback {
    public final PluginWebView pluginWebView;

    public PluginWebViewLambda6(PluginWebView pluginWebView) {
        this.pluginWebView = pluginWebView;
    }

    public final void onPermissionResult(String permission, PermissionsUtils.PermissionResult permissionResult) {
        this.pluginWebView.initiateCameraPluginGallery(permission, permissionResult);
    }
}

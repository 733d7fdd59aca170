package com.obvizo.v2.core.data.models;

/**
 * A photo shown in the gallery: its url and the url of its large version
 */
public class GBPhotoGalleryContent {

    private final String url;
    private final String largeUrl;

    public GBPhotoGalleryContent(String url, String largeUrl) {
        this.url = url;
        this.largeUrl = largeUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getLargeUrl() {
        return largeUrl;
    }
}

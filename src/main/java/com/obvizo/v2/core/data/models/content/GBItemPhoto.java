package com.obvizo.v2.core.data.models.content;

/** A photo of an item: "images": [{"id", "url", "largeUrl"}]. Its HTML content shows it in an img with this id. */
public class GBItemPhoto {

    private final String mId;
    private final String mUrl;
    private final String mLargeUrl;

    public GBItemPhoto(String id, String url, String largeUrl) {
        mId = id;
        mUrl = url;
        mLargeUrl = largeUrl;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getLargeUrl() {
        return mLargeUrl;
    }
}

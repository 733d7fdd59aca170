package com.obvizo.v2.core.data.images;

import com.obvizo.v2.core.data.images.models.GBImageResponse;

/** Follows one GBImageLoader load; called on the main thread. */
public interface ImageFileListener {

    void onImageFileLoadStarted();

    void onImageFileLoadSuccess(GBImageResponse imageResponse);

    void onImageFileLoadFailed(GBImageResponse imageResponse);
}

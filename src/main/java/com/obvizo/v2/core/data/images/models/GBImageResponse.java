package com.obvizo.v2.core.data.images.models;

import android.graphics.Bitmap;

/** The result of a GBImageLoader load: its image data, or none when the load failed. */
public class GBImageResponse {

    public static class ImageData {
        public final Bitmap mBitmap;

        public ImageData(Bitmap bitmap) {
            mBitmap = bitmap;
        }
    }

    private final ImageData mImageData;

    public GBImageResponse(ImageData imageData) {
        mImageData = imageData;
    }

    public ImageData getImageData() {
        return mImageData;
    }
}

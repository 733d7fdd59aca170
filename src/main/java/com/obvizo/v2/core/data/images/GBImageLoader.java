package com.obvizo.v2.core.data.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.images.models.GBImageResponse;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from its URL: downloads it over HTTP off the main thread, decodes it (scaled down to the view or
 * the screen unless noResize()), keeps it in a memory cache (useCache()) and delivers it on the main thread into
 * the view and to the listener.
 * GBImageLoader.init().url(url).displayInto(imageView).useCache().listener(listener).loadImage()
 */
public class GBImageLoader {

    /** Where a bitmap comes from: SETTINGS = the app's own art that the settings name. */
    public enum BitmapOriginType {
        SETTINGS
    }

    private static final String TAG = GBImageLoader.class.getSimpleName();

    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /** The URL each view waits for, so that a view recycled for another URL ignores the older load. */
    private static final Map<ImageView, String> sViewUrls = new WeakHashMap<>();
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private String mUrl;
    private ImageView mImageView;
    private Bitmap mDefaultBitmap;
    private boolean mUseCache;
    private boolean mNoResize;
    private boolean mHideViewIfFails;
    private ImageFileListener mListener;

    public static GBImageLoader init() {
        return new GBImageLoader();
    }

    public GBImageLoader url(String url) {
        mUrl = url;
        return this;
    }

    public GBImageLoader displayInto(ImageView imageView) {
        mImageView = imageView;
        return this;
    }

    /** Shown while loading and kept if the load fails. */
    public GBImageLoader defaultBitmap(Bitmap defaultBitmap) {
        mDefaultBitmap = defaultBitmap;
        return this;
    }

    public GBImageLoader useCache() {
        mUseCache = true;
        return this;
    }

    public GBImageLoader noResize() {
        mNoResize = true;
        return this;
    }

    public GBImageLoader hideViewIfFails() {
        mHideViewIfFails = true;
        return this;
    }

    public GBImageLoader listener(ImageFileListener listener) {
        mListener = listener;
        return this;
    }

    public void loadImage() {
        if (mListener != null) {
            mListener.onImageFileLoadStarted();
        }
        if (mImageView != null) {
            sViewUrls.put(mImageView, mUrl);
            mImageView.setImageBitmap(mDefaultBitmap);
        }
        if (TextUtils.isEmpty(mUrl)) {
            deliver(null);
            return;
        }
        DisplayMetrics metrics = GBApplication.getAppResources().getDisplayMetrics();
        boolean viewMeasured = mImageView != null && mImageView.getWidth() > 0;
        int width = mNoResize ? -1 : viewMeasured ? mImageView.getWidth() : metrics.widthPixels;
        int height = mNoResize ? -1 : viewMeasured ? mImageView.getHeight() : metrics.heightPixels;
        String key = mUrl + "@" + width + "x" + height;
        Bitmap cached = mUseCache ? sCache.get(key) : null;
        if (cached != null) {
            deliver(cached);
            return;
        }
        sExecutor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(DataManager.readUrl(mUrl), width, height);
            } catch (IOException e) {
                GBLog.e(TAG, "Image not loaded: " + mUrl, e);
            }
            if (bitmap != null && mUseCache) {
                sCache.put(key, bitmap);
            }
            Bitmap result = bitmap;
            sMainHandler.post(() -> deliver(result));
        });
    }

    private void deliver(Bitmap bitmap) {
        if (mImageView != null) {
            if (!TextUtils.equals(mUrl, sViewUrls.get(mImageView))) {
                return;
            }
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
                if (mHideViewIfFails) {
                    mImageView.setVisibility(View.VISIBLE);
                }
            } else if (mHideViewIfFails) {
                mImageView.setVisibility(View.GONE);
            }
        }
        if (mListener != null) {
            GBImageResponse response = new GBImageResponse(bitmap == null ? null : new GBImageResponse.ImageData(bitmap));
            if (bitmap != null) {
                mListener.onImageFileLoadSuccess(response);
            } else {
                mListener.onImageFileLoadFailed(response);
            }
        }
    }

    /** Returns at once the bitmap of an image; width and height scale it when both are positive. */
    public Bitmap loadBitmap(String url, BitmapOriginType originType, int width, int height) {
        Bitmap bitmap = DataManager.instance().getSettingsBitmap(url);
        return bitmap != null && width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
    }

    /** Decodes an image, halving its size while it stays at least width x height (full size when they are <= 0). */
    public static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

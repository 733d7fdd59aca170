package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.cocoahero.android.geojson.GeoJSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.ImageFileListener;
import com.obvizo.v2.core.data.images.models.GBImageResponse;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.data.models.content.GBMaps;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.data.models.content.GBVideo;
import com.obvizo.v2.data.Settings;

import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's content: the sections' feeds from the backend, the items kept for the detail screens, the favorites,
 * the images, fonts and files the screens need.
 * <p>
 * The feed of a section's subsection (index 0 = the whole section) is GET baseUrl/&lt;rewritedUrl&gt;.json:
 * {"items": [item, ...], "next": "&lt;path of the next page, relative to baseUrl; absent on the last page&gt;"}.
 * An item is a JSON object whose "type" ("article", "event", "sound", "video", "maps") picks its class; the
 * fields each class reads are listed on GBItem and its subclasses.
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();
    private static final String FAVORITES_PREFERENCES = "GB_favorites";

    /**
     * Created on the first call to instance(), under the class lock, and kept for the life of the
     * process.
     */
    private static DataManager sInstance;

    private final ObjectMapper mMapper = new ObjectMapper();
    /**
     * At most three feed, photo or font downloads run at once; further tasks wait in the queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * Results go to the main thread, where the listeners and the paging state are updated.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Per feed, the path of the page after the last one loaded; null once the last page is loaded. */
    private final Map<String, String> mNextPages = new HashMap<>();
    private final Map<String, GBItem> mItemsCacheForDetails = new HashMap<>();
    private final Map<String, Typeface> mTypefaces = new HashMap<>();
    private final Set<String> mFontsDownloading = new HashSet<>();

    public interface OnLoadItemImageListener {
        void onImageLoadedSuccess();

        void onImageLoadedFailed();
    }

    public interface OnLoadItemImageBitmapListener {
        void onImageLoaded(String url, Bitmap bitmap);

        void onImageLoadFailed(String url);
    }

    public static synchronized DataManager instance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    public static Drawable getVectorDrawableFromResource(int resId) {
        // mutate() keeps a tint on this drawable from changing others loaded from the same
        // resource.
        return AppCompatResources.getDrawable(GBApplication.getAppContext(), resId).mutate();
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // FEEDS //
    // -------------------------------------------------------------------------------------------------------------- //

    /**
     * Loads a page of a section's feed off the main thread and hands it to the listener on the main thread:
     * the first page when reload is true (or when none was loaded yet), else the page after the last one loaded
     * (an empty last page when the feed has no more).
     */
    public void getItems(String sectionId, int subsectionIndex, boolean reload, IDataManager.ItemsListener listener) {
        // There is one paging state per section and subsection, e.g. "news/0" for the whole "news"
        // section.
        String feed = sectionId + "/" + subsectionIndex;
        // containsKey rather than get, because a null value marks a finished feed while a missing
        // key means no page was loaded yet.
        boolean firstPage = reload || !mNextPages.containsKey(feed);
        String path = firstPage ? Settings.getGbsettingsSectionsSubsectionsRewritedurl(sectionId, subsectionIndex) + ".json" : mNextPages.get(feed);
        // When the last page is already loaded, the listener still gets an empty, final container,
        // posted like every other result so it is never called inside getItems.
        if (path == null) {
            mMainHandler.post(() -> listener.itemsRetrieved(new IDataManager.ItemsContainer(new ArrayList<>(), false, false)));
            return;
        }
        String url = getItemsAbsoluteUrl(path);
        mExecutor.execute(() -> {
            try {
                // The blocking read and the parse run on the executor, and only the result is
                // posted to the main thread.
                JsonNode page = mMapper.readTree(readUrl(url));
                ArrayList<GBItem> items = new ArrayList<>();
                for (JsonNode item : page.path("items")) {
                    items.add(createItem(item));
                }
                // A missing or null "next" reads as "" and marks this page as the last one.
                String next = page.path("next").asText("");
                mMainHandler.post(() -> {
                    // The paging state is written on the main thread together with the callback,
                    // so the next getItems already knows this page.
                    mNextPages.put(feed, next.isEmpty() ? null : next);
                    listener.itemsRetrieved(new IDataManager.ItemsContainer(items, !next.isEmpty(), firstPage));
                });
            } catch (IOException e) {
                // Jackson's parse errors are IOExceptions too, so a malformed page also ends in
                // itemsRequestFailed.
                GBLog.e(TAG, "Feed not loaded: " + url, e);
                mMainHandler.post(listener::itemsRequestFailed);
            }
        });
    }

    private static GBItem createItem(JsonNode json) {
        // A missing or unknown type gives a plain GBItem instead of failing the whole page.
        switch (json.path("type").asText("")) {
            case "article":
                return new GBArticle(json);
            case "event":
                return new GBEvent(json);
            case "sound":
                return new GBSound(json);
            case "video":
                return new GBVideo(json);
            case "maps":
                return new GBMaps(json);
            default:
                return new GBItem(json);
        }
    }

    /** A URL of the backend: absolute URLs stay as they are, paths are taken from the base URL. */
    public String getItemsAbsoluteUrl(String url) {
        // Null and empty values pass through unchanged, and anything with a scheme counts as
        // absolute.
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        // Base and path are joined with one slash, e.g. "/feeds/a.json" and "feeds/a.json" give
        // the same URL.
        return Settings.getBaseUrl() + "/" + (url.startsWith("/") ? url.substring(1) : url);
    }

    public Object getGeojson(String url) throws IOException, JSONException {
        // This is a blocking network read, so it must run off the main thread.
        return GeoJSON.parse(new ByteArrayInputStream(readUrl(getItemsAbsoluteUrl(url))));
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // DETAILS CACHE //
    // -------------------------------------------------------------------------------------------------------------- //

    /** Keeps the items a detail screen is about to show, by id. */
    public void putItemsInCacheForDetails(List<? extends GBItem> items) {
        for (GBItem item : items) {
            // Null entries are skipped, and an item with a known id replaces the one kept before.
            if (item != null) {
                mItemsCacheForDetails.put(item.getId(), item);
            }
        }
    }

    public GBItem getItemFromCacheForDetails(String id) {
        // Null when the id was never put here; this class never removes entries.
        return mItemsCacheForDetails.get(id);
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // FAVORITES //
    // -------------------------------------------------------------------------------------------------------------- //

    /** The favorites: item id -> {"sectionId", "item": the item's JSON}. */
    private SharedPreferences getFavoritesPreferences() {
        // The file name carries getSandboxDirPrefix(), so each prefix keeps its own favorites.
        return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + FAVORITES_PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isFavorite(GBItem item) {
        return getFavoritesPreferences().contains(item.getId());
    }

    public void addFavorite(GBItem item, String sectionId) {
        ObjectNode favorite = mMapper.createObjectNode();
        favorite.put("sectionId", sectionId);
        favorite.set("item", item.getJson());
        // apply() writes to disk in the background, and the in-memory preferences already hold the
        // change for isFavorite.
        getFavoritesPreferences().edit().putString(item.getId(), favorite.toString()).apply();
        // FavoritesManager is updated on the main thread, whichever thread adds the favorite.
        runOnMainThread(() -> FavoritesManager.INSTANCE.addFavoriteId(item.getId()));
    }

    public void deleteFavorite(GBItem item) {
        getFavoritesPreferences().edit().remove(item.getId()).apply();
        runOnMainThread(() -> FavoritesManager.INSTANCE.removeFavoriteId(item.getId()));
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread this runs at once, so the manager is current when the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // IMAGES //
    // -------------------------------------------------------------------------------------------------------------- //

    public void loadItemImage(String url, ImageView imageView, Bitmap defaultBitmap) {
        // Defaults: cached, resized, the view kept on failure, and no listener.
        loadItemImage(url, imageView, defaultBitmap, true, false, false, null);
    }

    public void loadItemImage(String url, ImageView imageView, Bitmap defaultBitmap, boolean useCache, boolean noResize,
                              boolean hideViewIfFails, OnLoadItemImageListener listener) {
        GBImageLoader loader = GBImageLoader.init().url(url).displayInto(imageView).defaultBitmap(defaultBitmap);
        if (useCache) {
            loader.useCache();
        }
        if (noResize) {
            loader.noResize();
        }
        if (hideViewIfFails) {
            loader.hideViewIfFails();
        }
        if (listener != null) {
            loader.listener(new ImageFileListener() {
                @Override
                public void onImageFileLoadStarted() {
                }

                @Override
                public void onImageFileLoadSuccess(GBImageResponse imageResponse) {
                    listener.onImageLoadedSuccess();
                }

                @Override
                public void onImageFileLoadFailed(GBImageResponse imageResponse) {
                    listener.onImageLoadedFailed();
                }
            });
        }
        loader.loadImage();
    }

    public void loadItemImageBitmap(String url, OnLoadItemImageBitmapListener listener) {
        // Cached at full size; the URL is handed back so one listener can serve several requests.
        GBImageLoader.init().url(url).useCache().noResize().listener(new ImageFileListener() {
            @Override
            public void onImageFileLoadStarted() {
            }

            @Override
            public void onImageFileLoadSuccess(GBImageResponse imageResponse) {
                listener.onImageLoaded(url, imageResponse.getImageData().mBitmap);
            }

            @Override
            public void onImageFileLoadFailed(GBImageResponse imageResponse) {
                listener.onImageLoadFailed(url);
            }
        }).loadImage();
    }

    /**
     * Saves a photo to a local file off the main thread, halved while it stays at least width x height, and
     * gives the listener its id and the file's path on the main thread.
     */
    public void getItemPhoto(String photoId, String url, IDataManager.ImageListener listener, int width, int height) {
        // The name comes from the URL alone, so a later call with another width or height reuses
        // the file saved by the first.
        File file = new File(new File(GBApplication.getAppContext().getCacheDir(), "photos"), fileNameFor(url));
        mExecutor.execute(() -> {
            try {
                if (!file.exists()) {
                    Bitmap bitmap = GBImageLoader.decode(readUrl(getItemsAbsoluteUrl(url)), width, height);
                    if (bitmap == null) {
                        throw new IOException("Not an image");
                    }
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                    writeFile(file, png.toByteArray());
                }
                mMainHandler.post(() -> listener.imageRetrieved(photoId, file.getAbsolutePath()));
            } catch (IOException e) {
                // On failure the listener is never called, and only the log records it.
                GBLog.e(TAG, "Photo not saved: " + url, e);
            }
        });
    }

    /** The app's icon named by the icon's key, tinted with its color (0: its own colors). */
    public Bitmap getSettingsIcon(GBIcon icon) {
        // A color of 0 means the icon keeps its own colors.
        return icon.getColor() == 0 ? UiUtils.INSTANCE.generateSettingsIconBitmap(icon.getIconKey())
                : UiUtils.INSTANCE.generateSettingsColoredIconBitmap(icon.getIconKey(), icon.getColor());
    }

    /**
     * An image of the settings: the app's drawable named by the URL's file name ("images/pin.png" -> R.drawable.pin);
     * null when there is none.
     */
    public Bitmap getSettingsBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Drops the directory and everything from the first dot, e.g. "images/pin.2x.png" gives
        // "pin".
        String name = url.substring(url.lastIndexOf('/') + 1).replaceFirst("\\..*", "");
        Context context = GBApplication.getAppContext();
        // getIdentifier returns 0 when no drawable has that name.
        boolean exists = context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
        return exists ? UiUtils.INSTANCE.generateSettingsIconBitmap(name) : null;
    }

    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = getSettingsBitmap(url);
        return bitmap == null ? null : new BitmapDrawable(GBApplication.getAppResources(), bitmap);
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // FONTS, RESOURCES, PLUGIN FILES //
    // -------------------------------------------------------------------------------------------------------------- //

    /**
     * The font the settings name: a font file's URL (downloaded once in the background, the default font until
     * then) or a family name (e.g. "sans-serif-medium"); the default font when none is given.
     */
    public Typeface getTypeface(String font) {
        if (font == null || font.isEmpty()) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = mTypefaces.get(font);
        if (typeface != null) {
            return typeface;
        }
        // A name with no slash and no dot is taken as a family name; anything else is a file URL
        // or path.
        if (!font.contains("/") && !font.contains(".")) {
            typeface = Typeface.create(font, Typeface.NORMAL);
            mTypefaces.put(font, typeface);
            return typeface;
        }
        File file = new File(new File(GBApplication.getAppContext().getFilesDir(), "fonts"), fileNameFor(font));
        // A file that does not parse falls back to the default font, and that result is cached so
        // the parse is not retried.
        if (file.exists()) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                GBLog.e(TAG, "Not a font: " + font, e);
                typeface = Typeface.DEFAULT;
            }
            mTypefaces.put(font, typeface);
            return typeface;
        }
        // add() returns false while this font is downloading or already downloaded, so each font
        // is fetched once; a failed download removes it from the set so a later call retries.
        if (mFontsDownloading.add(font)) {
            String url = getItemsAbsoluteUrl(font);
            mExecutor.execute(() -> {
                try {
                    // Views already styled keep the default font; calls to getTypeface after the
                    // file exists get the downloaded one.
                    writeFile(file, readUrl(url));
                } catch (IOException e) {
                    GBLog.e(TAG, "Font not loaded: " + url, e);
                    mMainHandler.post(() -> mFontsDownloading.remove(font));
                }
            });
        }
        return Typeface.DEFAULT;
    }

    /** A raw resource's text. */
    public String getStringFromResources(int rawId) {
        try {
            return new String(readAll(GBApplication.getAppResources().openRawResource(rawId)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked, so callers have no IOException to handle.
            throw new IllegalStateException(e);
        }
    }

    /** Saves a photo or video a plugin page took (see getPluginAbsoluteMediaPath). */
    public void savePluginDataMedia(InputStream input, String filename) throws IOException {
        // The whole input is read into memory and closed before the file is written.
        writeFile(new File(getPluginAbsoluteMediaPath(filename)), readAll(input));
    }

    public String getPluginAbsoluteMediaPath(String filename) {
        return new File(new File(GBApplication.getAppContext().getFilesDir(), "plugin_media"), filename).getAbsolutePath();
    }

    /** The answer kept for a plugin page's HTTP request (see savePluginDataRequest), null when there is none. */
    public String getPluginDataRequest(String url) {
        File file = getPluginDataRequestFile(url);
        // Null both when nothing was kept and when the file cannot be read.
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            GBLog.e(TAG, "Plugin request cache not read: " + url, e);
            return null;
        }
    }

    /** Keeps the answer of a plugin page's HTTP request, for the page's next request with cache. */
    public void savePluginDataRequest(String url, String data) throws IOException {
        writeFile(getPluginDataRequestFile(url), data.getBytes(StandardCharsets.UTF_8));
    }

    private File getPluginDataRequestFile(String url) {
        return new File(new File(GBApplication.getAppContext().getFilesDir(), "plugin_requests"), fileNameFor(url));
    }

    // -------------------------------------------------------------------------------------------------------------- //
    // NETWORK AND FILES //
    // -------------------------------------------------------------------------------------------------------------- //

    /** GET over HTTP; a status other than 2xx is an IOException. */
    public static byte[] readUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // Any 2xx status passes, e.g. 204 passes while 304 and 404 fail.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            return readAll(connection.getInputStream());
        } finally {
            // disconnect runs in finally, so the connection is released on failure too.
            connection.disconnect();
        }
    }

    /** POST of a JSON body over HTTP; whether the server took it (a 2xx answer). */
    public static boolean postJson(String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code sends the request and waits for the answer.
                return connection.getResponseCode() / 100 == 2;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            GBLog.e(TAG, "Not sent to " + url, e);
            return false;
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        // The stream is closed here, including one passed in by the caller.
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /** Writes a file whole: a reader never sees it half written. */
    private static void writeFile(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        // The temporary name carries the thread id, so two tasks writing the same file never share
        // a temporary file.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId());
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        // renameTo reports failure with false rather than throwing, hence the explicit
        // IOException.
        if (!part.renameTo(file)) {
            throw new IOException("Not written: " + file);
        }
    }

    /** A file name unique to a URL. */
    private static String fileNameFor(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))) {
                // Two hex characters per byte give 40 characters, e.g. byte 0x0a becomes "0a", and
                // the same URL always gives the same name.
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}

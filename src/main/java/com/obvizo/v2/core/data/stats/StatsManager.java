package com.obvizo.v2.core.data.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the statistics service (see the README's stand-ins): it keeps, in memory, the events and the
 * device token it is given, and sends nothing. A test reads them back with getTrackedEvents() and getDeviceToken().
 */
public class StatsManager {

    public enum WalkthroughEvent {
        DISPLAYED,
        SKIPPED,
        COMPLETED
    }

    /** Ping types: the launch is the app's first, the first after an update, or another one. */
    private static final int PING_FIRST_LAUNCH = 1;
    private static final int PING_UPDATE = 2;
    private static final int PING_LAUNCH = 3;
    private static final String LAST_LAUNCHED_VERSION_KEY = "lastLaunchedVersion";

    private static StatsManager sInstance;

    private final int mPingType;
    private final List<String> mEvents = new ArrayList<>();
    private final Map<String, String> mContextUUIDs = new HashMap<>();
    private final Set<String> mItemsSeen = new HashSet<>();
    private String mDeviceToken = "";

    public static synchronized StatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatsManager();
        }
        return sInstance;
    }

    private StatsManager() {
        Context context = GBApplication.getAppContext();
        String version;
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences prefs = context.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String lastVersion = prefs.getString(LAST_LAUNCHED_VERSION_KEY, null);
        mPingType = lastVersion == null ? PING_FIRST_LAUNCH : lastVersion.equals(version) ? PING_LAUNCH : PING_UPDATE;
        prefs.edit().putString(LAST_LAUNCHED_VERSION_KEY, version).apply();
    }

    private void track(Object... values) {
        mEvents.add(TextUtils.join(" ", values));
    }

    /** The events tracked since the app started, e.g. "itemFavorite 12 a1 http://…/a1.jpg". */
    public List<String> getTrackedEvents() {
        return new ArrayList<>(mEvents);
    }

    public int getPingType() {
        return mPingType;
    }

    /** Firebase is set up when the app has its google_app_id resource, as FirebaseApp reads it. */
    public boolean isFirebaseMessagingConfigured() {
        Context context = GBApplication.getAppContext();
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        return id != 0 && !context.getString(id).isEmpty();
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    /** The same UUID for a section (or widget) while the app runs. */
    public String getContextUUID(String contextId) {
        String uuid = mContextUUIDs.get(contextId);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            mContextUUIDs.put(contextId, uuid);
        }
        return uuid;
    }

    public void trackPageView(String page, String title) {
        track("pageView", page, title);
    }

    /** Tracks an item's first view while the app runs. */
    public void checkListAndAddItemForStats(GBItem item, String thumbnail, String sectionId) {
        if (mItemsSeen.add(sectionId + "/" + item.getId())) {
            track("itemView", sectionId, item.getId(), thumbnail);
        }
    }

    public void trackItemFavorite(GBItem item, String sectionId, String thumbnail) {
        track("itemFavorite", sectionId, item.getId(), thumbnail);
    }

    public void trackWalkthroughEvent(WalkthroughEvent event) {
        track("walkthrough", event);
    }

    public void trackWalkthroughStepEvent(int step) {
        track("walkthroughStep", step);
    }
}

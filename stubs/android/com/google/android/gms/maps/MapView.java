// Stand-in for the Google Maps SDK (not served here): a view that draws nothing and hands out its GoogleMap on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        mMap = new GoogleMap();
    }

    public void onStart() {
        // Nothing is drawn, so there is nothing to start.
    }

    public void onResume() {
        // Nothing is drawn, so there is nothing to resume.
    }

    public void onPause() {
        // Nothing is drawn, so there is nothing to pause.
    }

    public void onStop() {
        // Nothing is drawn, so there is nothing to stop.
    }

    public void onLowMemory() {
        // Nothing is cached, so there is nothing to free.
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mMap = null;
    }

    /** Calls back on the main thread with the map, once onCreate has made it. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // The SDK throws unless this is called on the main thread; this stub accepts any thread.
        mHandler.post(() -> {
            if (mMap != null) {
                callback.onMapReady(mMap);
            }
        });
    }
}

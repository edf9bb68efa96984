package com.s.core.common;

import android.app.Activity;

import com.s.core.network.RequestCacheManager;
import com.s.core.network.RequestDispatcher;

/**
 * Starts and stops what the core runs: the request cache (opened, and its pending requests
 * retried, once per start) and the request dispatcher.
 */
public final class SCoreManager {

    private static final SCoreManager sInstance = new SCoreManager();
    private boolean started;

    public static SCoreManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        RequestCacheManager.getInstance().init(activity);
        RequestCacheManager.getInstance().retryPendingRequests();
    }

    public synchronized void release() {
        started = false;
        RequestDispatcher.shutdown();
    }
}

package com.s.core.analytics;

import com.s.core.network.ApiResponse;

/** Told when the server has taken an analytics event. */
public interface SAnalyticsListener {
    void onSuccess(ApiResponse response);
}

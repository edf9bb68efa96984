/*
 * Sends analytics and diagnostic events to the server through the shared HTTP client, always as
 * POST (method 2) via requestDefault, so each payload is signed and, when a server key exists,
 * encrypted. Generic events can be posted from any thread through the main-looper overload. Lua
 * error reports and network reports are tied to local stores: each stored entry is deleted or
 * updated depending on how its request ended. Every outcome is logged, and only the generic event
 * overload exposes a listener.
 */
package com.s.core.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.s.core.common.SLog;
import com.s.core.entity.ReportData;
import com.s.core.helper.SLuaErrorDataHelper;
import com.s.core.helper.SNetworkConfigHelper;
import com.s.core.network.ApiResponse;
import com.s.core.network.HttpClient;
import com.s.core.network.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计上报
 */
public final class SAnalytics {

    /**
     * 上报Analytics数据（切换到主线程）
     * @param context
     * @param eventName
     * @param propertys
     */
    public static void sendData(final Context context, final String eventName, final Map<String, String> propertys) {
        try {
            // Hops onto the main looper before sending, so the request starts later on the main
            // thread; no listener is passed, so the caller never learns the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendData(context, eventName, propertys, null);
                }
            });
        } catch (Exception e) {
            // Only failures to create the handler or post the runnable land here; errors thrown
            // later inside the posted send are not caught by this block.
            e.printStackTrace();
        }
    }

    /**
     * 上报Analytics数据
     * @param context
     * @param eventName
     * @param propertys
     * @param callback
     */
    public static void sendData(final Context context, final String eventName, final Map<String, String> propertys,
                                final SAnalyticsListener callback) {
        // Any method value other than 1 means POST, so this posts to
        // {apiURL}{appId}/{eventName}/{platformId}, with the event name doubling as the API path.
        HttpClient.requestDefault(context, 2,
            eventName, propertys, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                // A transport success can still carry a server-side rejection, so the body is
                // parsed and checked; the listener is called only for accepted events, never on
                // either failure branch.
                if (apiResponse.isSuccess()) {
                    SLog.i("Analytics " + eventName + " 提交成功");
                    if (callback != null) {
                        callback.onSuccess(apiResponse);
                    }
                } else {
                    SLog.e("Analytics " + eventName + " 提交失败，error is " + apiResponse.getErrorMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                SLog.e("Analytics " + eventName + " 提交失败，error is " + msg);
            }
        });
    }

    /**
     * 上报lua异常数据
     * @param context
     * @param errData
     */
    public static void sendLuaErrorData(final Context context, final String errData) {
        // Null or empty reports are dropped without touching the stored Lua error data.
        if (TextUtils.isEmpty(errData)) return;

        Map<String, String> params = new HashMap<>();
        params.put("event_name", "gameLuaError");
        params.put("lua_err_data", errData);
        HttpClient.requestDefault(context, 2,
            "clientevent2", params, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccess()) {
                        SLog.i("reportData clientevent2 提交成功");
                    } else {
                        SLog.e("reportData clientevent2 提交失败，error is " + apiResponse.getErrorMessage());
                    }

                    // Any HTTP response removes the stored entry, even one the server rejects, so
                    // rejected reports are not resent; only the transport failure below keeps it.
                    SLuaErrorDataHelper.getInstance(context).delete(errData);
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    SLog.e("reportData clientevent2 提交失败，error is " + msg);

                    // On transport failure the stored entry is updated rather than deleted,
                    // keeping it for a later attempt.
                    SLuaErrorDataHelper.getInstance(context).update(errData);
                }
            });
    }

    /**
     * 上报数据
     * @param context
     * @param data
     */
    public static void sendReportData(final Context context, final ReportData data) {
        if (data == null) return;

        // Writes event_name straight into the map returned by the report data object before
        // sending it.
        Map<String, String> params = data.getPropertys();
        params.put("event_name", "network");

        HttpClient.requestDefault(context, 2,
            "clientevent", params, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccess()) {
                        SLog.i("reportData clientevent 提交成功");
                    } else {
                        SLog.e("reportData clientevent 提交失败，error is " + apiResponse.getErrorMessage());
                    }

                    // The stored report is deleted once any HTTP response arrives; on transport
                    // failure it is left in the store untouched.
                    SNetworkConfigHelper.getInstance(context).delete(data);
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    SLog.e("reportData clientevent 提交失败，error is " + msg);
                }
            });
    }
}

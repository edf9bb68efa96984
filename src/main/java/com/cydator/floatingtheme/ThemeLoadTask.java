/*
 * Fetches the floating-ball theme over HTTP and hands the outcome to ThemeApplyTask on the main
 * looper. It reads the base URL and appId from the session and requests the config. It unwraps the
 * response with ThemeApi, then takes badge settings and an optional icon URL from the data object
 * and downloads the icon. Exactly one ThemeApplyTask is posted per run, carrying null when the
 * request was skipped or failed.
 */
package com.cydator.floatingtheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 悬浮球主题加载/请求任务。
 *
 * 负责从后台请求悬浮球主题和气泡（角标信息），并在完成后切换到主线程回调。
 */
public final class ThemeLoadTask implements Runnable {
    public final Context context;
    public final ThemeApi.ThemeCallback callback;

    public ThemeLoadTask(Context context, ThemeApi.ThemeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The session is looked up with the application context rather than the given context.
        YMSdkSession session = YMSdkSession.getInstance(context.getApplicationContext());
        String baseUrl = session.getBaseUrl();
        String appId = session.getAppId();
        // Stays null on every skip and failure path below; ThemeApplyTask still runs with null.
        ThemeApi.ThemeData themeData = null;

        if (TextUtils.isEmpty(baseUrl)) {
            YMSdkLogger.w("悬浮球主题请求跳过：base_url 为空");
        } else if (TextUtils.isEmpty(appId)) {
            YMSdkLogger.w("悬浮球主题请求跳过：appId 为空");
        } else {
            HttpURLConnection connection = null;
            try {
                String requestUrl = ThemeApi.buildRequestUrl(baseUrl, appId);
                YMSdkLogger.d("悬浮球主题请求地址：" + requestUrl);

                URL url = new URL(requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoInput(true);
                // Disables caching so a stored response is not reused for the config.
                connection.setUseCaches(false);
                connection.setRequestProperty("Accept", "application/json");

                int statusCode = connection.getResponseCode();
                String contentType = connection.getContentType();
                // A non-2xx body is read from the error stream and still goes through parseJson,
                // where its code field decides success.
                InputStream stream = statusCode >= 200 && statusCode < 300
                        ? connection.getInputStream()
                        : connection.getErrorStream();
                String responseBody = ThemeApi.readStream(stream);

                YMSdkLogger.d("悬浮球主题返回码：" + statusCode);
                YMSdkLogger.d("悬浮球主题 Content-Type：" + contentType);
                YMSdkLogger.d("悬浮球主题返回长度：" + responseBody.length());
                ThemeApi.logLongText("悬浮球主题返回原文", responseBody);

                // Null here means an empty body, a non-success code, or success without a data
                // object. A malformed body throws and lands in the catch.
                JSONObject data = ThemeApi.parseJson(responseBody);
                if (data != null) {
                    String iconUrl = "";
                    JSONObject iconFile = data.optJSONObject("floatBallFileVo");
                    if (iconFile != null) {
                        iconUrl = iconFile.optString("url", "");
                    }
                    ThemeApi.ThemeData badgeData = ThemeApi.parseBadge(data);
                    // With no icon URL, the badge-only data is used; its bitmap is null, so the
                    // current image stays.
                    if (TextUtils.isEmpty(iconUrl)) {
                        YMSdkLogger.w("悬浮球主题未返回图片地址");
                        themeData = badgeData;
                    } else {
                        // The icon path is resolved against the same base URL used for the
                        // request. A failed download gives a null bitmap, but the badge values are
                        // kept.
                        String bitmapUrl = ThemeApi.resolveUrl(baseUrl, iconUrl);
                        Bitmap bitmap = ThemeApi.downloadBitmap(bitmapUrl);
                        themeData = new ThemeApi.ThemeData(
                                bitmap,
                                badgeData.badgeEnable,
                                badgeData.badgeText,
                                badgeData.badgeColor,
                                badgeData.badgeBackgroundColor
                        );
                    }
                }
            } catch (Exception e) {
                YMSdkLogger.e("悬浮球主题请求异常：" + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        // Runs after the finally block in every case, including both skip branches, so
        // ThemeApplyTask always gets to reset the loading flag.
        new Handler(Looper.getMainLooper()).post(new ThemeApplyTask(callback, themeData));
    }
}

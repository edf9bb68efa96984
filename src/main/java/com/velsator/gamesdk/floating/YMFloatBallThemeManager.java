/*
 * Fetches a floating-ball theme from the server and delivers it to a callback on the main thread.
 * loadFloatBallIcon starts a worker thread that runs requestThemeConfig. That method reads the
 * base URL and app id from the session, builds the config URL, fetches and checks the JSON, parses
 * the badge fields and icon URL, downloads the icon, and then posts the result through
 * notifyLoaded. Any skip or failure along the way delivers a null config. No mutable state is
 * shared, so each call is independent of the others.
 */
package com.velsator.gamesdk.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

final class YMFloatBallThemeManager {

    /**
     * Appended after the base URL, with a slash inserted if the base lacks one, and followed by
     * the appId query.
     */
    private static final String THEME_PATH = "sdk-theme/config";

    /**
     * The config is null when the request was skipped, threw, or the server's code or data was
     * rejected.
     */
    interface Callback {
        void onThemeLoaded(ThemeConfig config);
    }

    /**
     * Holds the result. The icon is null when no icon URL came back or the download failed. The
     * badge strings default to empty when their keys are absent.
     */
    static final class ThemeConfig {
        final Bitmap icon;
        final boolean badgeEnabled;
        final String badgeText;
        final String badgeTextColor;
        final String badgeBackgroundColor;

        ThemeConfig(Bitmap icon, boolean badgeEnabled, String badgeText, String badgeTextColor, String badgeBackgroundColor) {
            this.icon = icon;
            this.badgeEnabled = badgeEnabled;
            this.badgeText = badgeText;
            this.badgeTextColor = badgeTextColor;
            this.badgeBackgroundColor = badgeBackgroundColor;
        }
    }

    private YMFloatBallThemeManager() {
    }

    /**
     * Returns without ever calling back if either argument is null. Each call starts its own
     * thread, with no de-duplication of concurrent loads. The worker uses the application context
     * rather than the one passed in.
     */
    static void loadFloatBallIcon(final Context context, final Callback callback) {
        if (context == null || callback == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ThemeConfig config = requestThemeConfig(context.getApplicationContext());
                notifyLoaded(callback, config);
            }
        }, "YMFloatBallTheme").start();
    }

    private static ThemeConfig requestThemeConfig(Context context) {
        YMSdkSession session = YMSdkSession.getInstance(context);
        String baseUrl = session.getBaseUrl();
        String appId = session.getAppId();
        HttpURLConnection connection = null;
        if (TextUtils.isEmpty(baseUrl)) {
            YMSdkLogger.w("悬浮球主题请求跳过：base_url 为空");
            return null;
        }
        if (TextUtils.isEmpty(appId)) {
            YMSdkLogger.w("悬浮球主题请求跳过：appId 为空");
            return null;
        }
        try {
            String urlString = buildThemeUrl(baseUrl, appId);
            YMSdkLogger.d("悬浮球主题请求地址：" + urlString);
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");

            // getResponseCode sends the request. A non-2xx reply is read from the error stream so
            // its body is still logged and parsed. A null error stream becomes an empty string in
            // readStream.
            int responseCode = connection.getResponseCode();
            String contentType = connection.getContentType();
            String responseText = readStream(responseCode >= 200 && responseCode < 300
                    ? connection.getInputStream()
                    : connection.getErrorStream());
            YMSdkLogger.d("悬浮球主题返回码：" + responseCode);
            YMSdkLogger.d("悬浮球主题 Content-Type：" + contentType);
            YMSdkLogger.d("悬浮球主题返回长度：" + responseText.length());
            logLongText("悬浮球主题返回原文", responseText);

            JSONObject data = parseThemeData(responseText);
            if (data == null) {
                return null;
            }
            String iconUrl = parseFloatBallIconUrl(data);
            ThemeConfig themeConfig = parseThemeConfig(data);
            // With no icon URL, the badge settings are still returned, with a null icon.
            if (TextUtils.isEmpty(iconUrl)) {
                YMSdkLogger.w("悬浮球主题未返回图片地址");
                return themeConfig;
            }
            // A failed image download yields a null bitmap, but the badge settings parsed above
            // are kept.
            Bitmap bitmap = downloadBitmap(normalizeImageUrl(baseUrl, iconUrl));
            return new ThemeConfig(
                    bitmap,
                    themeConfig.badgeEnabled,
                    themeConfig.badgeText,
                    themeConfig.badgeTextColor,
                    themeConfig.badgeBackgroundColor
            );
        } catch (Exception e) {
            // This also catches the JSON parse error rethrown by parseThemeData, so malformed
            // bodies end as a null config.
            YMSdkLogger.e("悬浮球主题请求异常：" + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String buildThemeUrl(String baseUrl, String appId) throws Exception {
        int hashIndex = baseUrl.indexOf('#');
        if (hashIndex >= 0) {
            baseUrl = baseUrl.substring(0, hashIndex);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            builder.append("/");
        }
        builder.append(THEME_PATH);
        builder.append("?appId=");
        builder.append(URLEncoder.encode(appId, "UTF-8"));
        return builder.toString();
    }

    private static ThemeConfig parseThemeConfig(JSONObject data) {
        // Only the string "false", in any case, disables the badge. So "0" or "no" keep it
        // enabled, and a missing key falls back to "1", which means enabled.
        boolean badgeEnabled = !"false".equalsIgnoreCase(data.optString("badgeEnable", "1"));
        return new ThemeConfig(
                null,
                badgeEnabled,
                data.optString("badgeText", ""),
                data.optString("badgeColor", ""),
                data.optString("badgeBackgroundColor", "")
        );
    }

    private static String parseFloatBallIconUrl(JSONObject data) {
        // The icon URL sits nested under floatBallFileVo.url. An empty string means none was
        // given.
        JSONObject floatBall = data.optJSONObject("floatBallFileVo");
        if (floatBall == null) {
            return "";
        }
        return floatBall.optString("url", "");
    }

    private static JSONObject parseThemeData(String responseText) throws Exception {
        // An empty body, including an unreadable error stream, is treated as no data rather than
        // an error.
        if (TextUtils.isEmpty(responseText)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(responseText);
        } catch (Exception e) {
            YMSdkLogger.e("悬浮球主题 JSON 解析失败：" + e.getMessage());
            logLongText("悬浮球主题 JSON 解析失败原文", responseText);
            // Rethrown so that requestThemeConfig's catch turns it into a null config.
            throw e;
        }
        // A missing code counts as "0", a success. A numeric 200 is read by optString as "200",
        // which is also accepted.
        String code = json.optString("code", "0");
        if (!isSuccessCode(code)) {
            YMSdkLogger.w("悬浮球主题接口返回非成功状态：" + code);
            return null;
        }
        // This is null when data is absent or is not a JSON object, and the caller then returns
        // null.
        return json.optJSONObject("data");
    }

    private static boolean isSuccessCode(String code) {
        return "0".equals(code) || "200".equals(code);
    }

    private static Bitmap downloadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            if (TextUtils.isEmpty(imageUrl)) {
                return null;
            }
            YMSdkLogger.d("悬浮球图片下载地址：" + imageUrl);
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            // Unlike the config request, the image request allows caching.
            connection.setUseCaches(true);
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            // decodeStream returns null for bytes it cannot decode, which is passed on as a
            // missing icon.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            YMSdkLogger.e("悬浮球图片下载失败：" + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String normalizeImageUrl(String baseUrl, String imageUrl) {
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            return imageUrl;
        }
        int hashIndex = baseUrl.indexOf('#');
        if (hashIndex >= 0) {
            baseUrl = baseUrl.substring(0, hashIndex);
        }
        if (imageUrl.startsWith("/")) {
            // Strips every trailing slash so the leading slash of imageUrl is not doubled.
            while (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            return baseUrl + imageUrl;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            builder.append("/");
        }
        builder.append(imageUrl);
        return builder.toString();
    }

    private static String readStream(InputStream inputStream) throws Exception {
        if (inputStream == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        // readLine drops line terminators, so a multi-line body is joined without newlines, which
        // is harmless for JSON.
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }

    private static void logLongText(String title, String text) {
        if (text == null) {
            YMSdkLogger.d(title + "：null");
            return;
        }
        // Logs at most the first 4000 characters, in 1000-character parts. For example, a
        // 4500-character text logs parts 1 to 4 and then a truncation note giving 4500.
        int maxLength = 4000;
        int length = Math.min(text.length(), maxLength);
        YMSdkLogger.d(title + "开始，截取长度：" + length);
        int part = 1;
        for (int start = 0; start < length; start += 1000) {
            int end = Math.min(start + 1000, length);
            YMSdkLogger.d(title + "[" + part + "]：" + text.substring(start, end));
            part++;
        }
        // This note appears only when characters were cut off beyond the 4000 limit.
        if (text.length() > length) {
            YMSdkLogger.d(title + "：内容过长，已截断，完整长度：" + text.length());
        }
        YMSdkLogger.d(title + "结束");
    }

    private static void notifyLoaded(final Callback callback, final ThemeConfig config) {
        // A new main-looper Handler is made per call, so the callback always runs on the UI
        // thread, even when the config is null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onThemeLoaded(config);
            }
        });
    }
}

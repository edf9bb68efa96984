/*
 * Static helpers for the floating-ball theme request. buildRequestUrl forms the config endpoint
 * from the session base URL. readStream and parseJson turn the response into its data object.
 * parseBadge and resolveUrl pull out the badge settings and the icon address, and downloadBitmap
 * fetches the icon. ThemeLoadTask calls these in that order and wraps the result in ThemeData,
 * which ThemeApplyTask applies on the main thread. logLongText logs long bodies in pieces. The
 * class has no fields.
 */
package com.cydator.floatingtheme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.velsator.gamesdk.util.YMSdkLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球主题请求与气泡解析工具。
 *
 * 从后台请求悬浮球外观和气泡（角标）信息。
 */
public final class ThemeApi {
    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private ThemeApi() {}

    /**
     * 悬浮球主题加载完成后的回调对象。
     */
    public interface ThemeCallback {}

    /**
     * 一次主题请求返回的全部数据：图片与气泡。
     *
     * bitmap 为 null 时沿用当前悬浮球图片。
     */
    public static final class ThemeData {
        /**
         * Null when the response had no icon URL or when downloadBitmap returned null.
         */
        public final Bitmap bitmap;
        public final boolean badgeEnable;
        /**
         * The badge text and colours are the raw strings from the response, empty when absent; no
         * colour format is checked here.
         */
        public final String badgeText;
        public final String badgeColor;
        public final String badgeBackgroundColor;

        public ThemeData(Bitmap bitmap, boolean badgeEnable, String badgeText, String badgeColor, String badgeBackgroundColor) {
            this.bitmap = bitmap;
            this.badgeEnable = badgeEnable;
            this.badgeText = badgeText;
            this.badgeColor = badgeColor;
            this.badgeBackgroundColor = badgeBackgroundColor;
        }
    }

    /**
     * Throws NullPointerException if baseUrl or appId is null; ThemeLoadTask checks both for
     * emptiness before calling.
     */
    public static String buildRequestUrl(String baseUrl, String appId) throws UnsupportedEncodingException {
        String base = baseUrl;
        // Drops any fragment so the endpoint path is not appended after a '#'.
        int fragmentIndex = base.indexOf('#');
        if (fragmentIndex >= 0) {
            base = base.substring(0, fragmentIndex);
        }
        if (!base.endsWith("/")) {
            base = new StringBuilder().append(base).append("/").toString();
        }
        // For example, base "h/api#top" with appId "a b" gives "h/api/sdk-theme/config?appId=a+b",
        // because URLEncoder encodes a space as '+'.
        return new StringBuilder()
                .append(base)
                .append("sdk-theme/config")
                .append("?appId=")
                .append(URLEncoder.encode(appId, "UTF-8"))
                .toString();
    }

    /**
     * Returns null for an empty URL, for any exception (a bad URL, a timeout, or an HTTP error
     * status raised by getInputStream), or when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            YMSdkLogger.d("悬浮球图片下载地址：" + imageUrl);
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            // Unlike the config request, the image fetch allows the HTTP cache.
            connection.setUseCaches(true);
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            YMSdkLogger.e("悬浮球图片下载失败：" + e.getMessage());
            return null;
        } finally {
            // Disconnects on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Logs at most the first 4000 characters in numbered 1000-character pieces. For example, a
     * 2500-character body logs [1] 0–1000, [2] 1000–2000 and [3] 2000–2500. A 5000-character body
     * logs four pieces and then a truncation line reporting 5000.
     */
    public static void logLongText(String title, String content) {
        if (content == null) {
            YMSdkLogger.d(new StringBuilder().append(title).append("：null").toString());
            return;
        }
        int maxLength = Math.min(content.length(), 4000);
        YMSdkLogger.d(new StringBuilder().append(title).append("开始，截取长度：").append(maxLength).toString());
        int chunkIndex = 1;
        // The last piece can be shorter because end is capped at maxLength.
        for (int start = 0; start < maxLength; start += 1000) {
            int end = Math.min(start + 1000, maxLength);
            YMSdkLogger.d(new StringBuilder()
                    .append(title)
                    .append("[")
                    .append(chunkIndex)
                    .append("]：")
                    .append(content.substring(start, end))
                    .toString());
            chunkIndex++;
        }
        // Only reached when content is longer than 4000 characters.
        if (content.length() > maxLength) {
            YMSdkLogger.d(new StringBuilder()
                    .append(title)
                    .append("：内容过长，已截断，完整长度：")
                    .append(content.length())
                    .toString());
        }
        YMSdkLogger.d(new StringBuilder().append(title).append("结束").toString());
    }

    public static String resolveUrl(String baseUrl, String imageUrl) {
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            return imageUrl;
        }
        String base = baseUrl;
        int fragmentIndex = base.indexOf('#');
        if (fragmentIndex >= 0) {
            base = base.substring(0, fragmentIndex);
        }
        // A leading-slash path is joined to the full base path, not to the host root. For example,
        // "h/api/" with "/img.png" gives "h/api/img.png".
        if (imageUrl.startsWith("/")) {
            while (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            return new StringBuilder().append(base).append(imageUrl).toString();
        }
        // A plain relative path gets exactly the missing slash. For example, "h/api" with
        // "img.png" gives "h/api/img.png".
        if (!base.endsWith("/")) {
            base = new StringBuilder().append(base).append("/").toString();
        }
        return new StringBuilder().append(base).append(imageUrl).toString();
    }

    /**
     * 从配置响应的 data 中解析气泡设置。
     *
     * 后台未下发 badgeEnable 时默认显示，仅当其为 "false"（不区分大小写）时隐藏。
     */
    public static ThemeData parseBadge(JSONObject data) {
        // optString turns a JSON boolean false into "false", so both false and "false" hide the
        // badge. Any other value, such as "0", leaves it enabled.
        boolean badgeEnable = !"false".equalsIgnoreCase(data.optString("badgeEnable", "1"));
        String badgeText = data.optString("badgeText", "");
        String badgeColor = data.optString("badgeColor", "");
        String badgeBackgroundColor = data.optString("badgeBackgroundColor", "");
        // The bitmap is always null here; ThemeLoadTask copies these fields into a new ThemeData
        // when it has an image.
        return new ThemeData(null, badgeEnable, badgeText, badgeColor, badgeBackgroundColor);
    }

    /**
     * 解析主题请求的通用响应壳（{@code {"code":..., "data":{...}}}）。
     *
     * code 缺省视为 0；仅在 code 为 0/200 时返回 data 对象，否则记录日志并返回 null。
     * 响应体为空时返回 null，解析失败时记录日志并抛出异常。
     */
    public static JSONObject parseJson(String body) throws JSONException {
        // Also covers a body read from a null stream, since readStream returns "" then.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        JSONObject root;
        try {
            root = new JSONObject(body);
        } catch (Exception e) {
            YMSdkLogger.e(new StringBuilder().append("悬浮球主题 JSON 解析失败：").append(e.getMessage()).toString());
            logLongText("悬浮球主题 JSON 解析失败原文", body);
            // Rethrows the same exception. The throws clause still holds because the try body can
            // only throw JSONException or unchecked exceptions.
            throw e;
        }
        // optString turns a numeric code into its text, so both 200 and "200" pass the check.
        String code = root.optString("code", "0");
        if (!"0".equals(code) && !"200".equals(code)) {
            YMSdkLogger.w("悬浮球主题接口返回非成功状态：" + code);
            return null;
        }
        // optJSONObject gives null when data is missing or is not an object.
        return root.optJSONObject("data");
    }

    public static String readStream(InputStream inputStream) throws IOException {
        // HttpURLConnection.getErrorStream can return null, so a missing stream reads as an empty
        // body.
        if (inputStream == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        // readLine strips line breaks, so the lines are joined with no separator between them.
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }
}

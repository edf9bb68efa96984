/*
 * Static helpers for the order status check: one builds the status request address and one reads a
 * response body into a string. A shared main-thread Handler carries results back to the UI.
 */
package com.cydator.pay;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydator.text.TextBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class OrderHttpUtil {

    public interface PayCallback {
    }

    /**
     * Bound to the main Looper, so runnables posted here run on the UI thread whatever thread
     * posts them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OrderHttpUtil() {
    }

    /**
     * Drops any fragment and ensures a trailing slash before the path is appended, so base
     * "h/api#x" becomes "h/api/game-order/pay-status" with encoded orderNo and token parameters.
     */
    public static String buildOrderStatusUrl(String baseUrl, String orderNo, String token) {
        String baseWithoutFragment;
        int fragmentStart = baseUrl.indexOf('#');
        if (fragmentStart >= 0) {
            baseWithoutFragment = baseUrl.substring(0, fragmentStart);
        } else {
            baseWithoutFragment = baseUrl;
        }
        if (!baseWithoutFragment.endsWith("/")) {
            baseWithoutFragment = TextBuilder.of(baseWithoutFragment).append("/").toString();
        }
        Uri.Builder builder = Uri.parse(baseWithoutFragment + "game-order/pay-status").buildUpon();
        builder.appendQueryParameter("orderNo", orderNo);
        builder.appendQueryParameter("token", token);
        return builder.build().toString();
    }

    /**
     * Line breaks are discarded while joining, so a multi-line body comes back as one run-together
     * line; null input yields an empty string.
     */
    public static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }
}

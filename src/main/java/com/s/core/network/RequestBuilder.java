/*
 * Collects request params, adds the timestamp, device fields and an optional signature, and
 * returns a fresh copy each time getParams runs. The constructor copies the given map, so later
 * changes to that map don't reach the builder.
 */
package com.s.core.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.s.core.common.SDataCenter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a request's params. The signature is "sign" = md5 hex of every other param as
 * "k=v" joined by "&" in key order, followed by the settings' appKey; it is made in getParams,
 * so it covers params added after addSignature, the timestamp among them.
 */
public final class RequestBuilder {

    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    private boolean sign;

    public RequestBuilder(Context context, Map<String, String> params) {
        this.context = context;
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void addSignature() {
        sign = true;
    }

    /** Seconds since the epoch. */
    public void addTimestamp() {
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    }

    public void addDeviceInfo() {
        params.put("device_model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        // String.valueOf turns a null ANDROID_ID into the text "null" rather than leaving the
        // value null.
        params.put("device_id", String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    public Map<String, String> getParams() {
        Map<String, String> result = new HashMap<>(params);
        if (sign) {
            // A sign value that came in the constructor's map is dropped first, so it never takes
            // part in its own signature.
            result.remove("sign");
            result.put("sign", sign(result, SDataCenter.getInstance().getSDKParams(context).optString("appKey")));
        }
        return result;
    }

    private static String sign(Map<String, String> params, String appKey) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts keys in natural String order, so the text does not depend on the HashMap's
        // order. For example, {b=2, a=1} with appKey K gives "a=1&b=2K".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        text.append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Masking to 0..255 with %02x gives two lowercase hex digits per byte, 32 digits
                // in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

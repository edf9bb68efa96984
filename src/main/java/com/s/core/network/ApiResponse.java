/*
 * Parses a raw answer body into its code and message. Text that is not a JSON object, or null,
 * gives code -1 with the raw text as the message, so isSuccess is then false.
 */
package com.s.core.network;

import org.json.JSONException;
import org.json.JSONObject;

/** The S API's answer: {"code": 0 on success, "msg": "...", "data": {...}}. */
public final class ApiResponse {

    private final int code;
    private final String msg;

    public ApiResponse(String raw) {
        int c = -1;
        String m = raw;
        try {
            JSONObject o = new JSONObject(raw);
            // A missing or non-numeric code also stays -1 and counts as a failure.
            c = o.optInt("code", -1);
            m = o.optString("msg");
        } catch (JSONException | NullPointerException e) {
            // not the API's shape: a failure whose message is the raw text
        }
        code = c;
        msg = m;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getErrorMessage() {
        return msg;
    }
}

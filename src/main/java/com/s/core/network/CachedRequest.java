/*
 * Keeps a request that never reached the server, so it can be written to the request cache as JSON
 * text, read back and resent. A new entry gets a random UUID as its id. fromJson restores the id,
 * method, URL, params and encryption state from the same keys that toJson writes. The callback is
 * never stored, so a restored request starts without one, and the retry count lives only in
 * memory.
 */
package com.s.core.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/** A request kept in the request cache after a transport failure, stored as JSON. */
public final class CachedRequest extends ApiRequest {

    private final String reqId;
    private int retryCount;

    /** Keeps the request as it was sent, under a new id. */
    public CachedRequest(ApiRequest request) {
        this(UUID.randomUUID().toString(), request.getMethod(), request.getUrl(), request.getParams());
        // The key and the flag must travel with the request, or a resent sealed request could not
        // open its answer.
        setEncryptKey(request.getEncryptKey());
        setEncrypted(request.isEncrypted());
    }

    private CachedRequest(String reqId, int method, String url, Map<String, String> params) {
        super(method, url, params, null);
        this.reqId = reqId;
    }

    /** Null when the text is not a stored request. */
    public static CachedRequest fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Map<String, String> params = new HashMap<>();
            JSONObject p = o.getJSONObject("params");
            for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString throws on a value that is not a string, and then the whole text is
                // treated as not a stored request.
                params.put(key, p.getString(key));
            }
            CachedRequest request = new CachedRequest(o.getString("req_id"), o.getInt("method"), o.getString("url"), params);
            request.setEncryptKey(o.optString("encrypt_key", null));
            request.setEncrypted(o.optBoolean("encrypted"));
            return request;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            return new JSONObject().put("req_id", reqId).put("method", getMethod()).put("url", getUrl())
                    .put("params", new JSONObject(getParams() == null ? new HashMap<String, String>() : getParams()))
                    .put("encrypt_key", getEncryptKey()).put("encrypted", isEncrypted()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getReqId() {
        return reqId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** Counts the try about to be made. */
    public void prepare() {
        // Each call adds one, so after the first resend the count is 1.
        retryCount++;
    }
}

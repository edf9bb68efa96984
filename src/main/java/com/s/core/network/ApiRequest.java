/*
 * Holds one outgoing request: a method code, the URL, the final param map and the callback, plus
 * whether the params were sealed and the AES key that opens the answer. RequestDispatcher reads it
 * on a worker thread, and CachedRequest copies it so it can be resent.
 */
package com.s.core.network;

import java.util.Map;

/** One request as RequestDispatcher sends it: the params are final (signed, maybe encrypted). */
public class ApiRequest {

    private final int method;
    private final String url;
    private final Map<String, String> params;
    /**
     * Not final because a CachedRequest is built without a callback. RequestDispatcher skips
     * delivery while the callback is null, so one set later is still used.
     */
    private ResponseCallback callback;
    private String encryptKey;
    private boolean encrypted;

    /** method 1 is GET, any other POST. */
    public ApiRequest(int method, String url, Map<String, String> params, ResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /** The key the encrypted params were sealed with; the server seals its answer with it. */
    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}

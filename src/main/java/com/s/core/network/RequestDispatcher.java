/*
 * Sends ApiRequests over HttpURLConnection on a shared two-thread pool and posts each outcome to
 * the main thread. send builds the URL-encoded query and puts it in the URL for GET or in the body
 * for POST. It then reads the answer from the input or error stream and decrypts a 2xx body when
 * the request was sealed. An IOException before any status was read hands a copy of the request to
 * RequestCacheManager.
 */
package com.s.core.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a background thread and calls back on the main thread: onSuccess with the
 * body of a 2xx answer (opened first when the request was encrypted), else onFailure with the
 * HTTP status, or -1 when the request never got an answer. Such a transport failure keeps the
 * request in the request cache, to be retried at the next start.
 */
public final class RequestDispatcher {

    private static final int TIMEOUT_MS = 10000;
    /**
     * The pool is created lazily and reset by shutdown. Both methods are synchronized on the
     * class, so enqueue never hands work to a pool that is shutting down.
     */
    private static ExecutorService executor;

    public static synchronized void enqueue(final ApiRequest request) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    /** Lets the queued requests finish; the next enqueue starts new threads. */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private static void send(ApiRequest request) {
        int status = -1;
        try {
            String charset = CharsetProvider.getInstance().getCharset();
            String query = encode(request.getParams(), charset);
            boolean get = request.getMethod() == 1;
            String url = request.getUrl();
            if (get && !query.isEmpty()) {
                // The query is joined with & when the URL already has one: a URL ending in ?x=1
                // with query y=2 becomes ...?x=1&y=2.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(get ? "GET" : "POST");
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.getBytes(charset));
                }
            }
            // Once this returns, status is no longer -1, so a later IOException, for example while
            // reading, reports that status and does not cache the request.
            status = conn.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, which can be null; read
            // returns "" in that case.
            String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream(), charset);
            conn.disconnect();
            // Any code outside 2xx, 3xx included, goes to onFailure with the body as its text; for
            // example, a 404 gives onFailure(404, body).
            if (status / 100 != 2) {
                deliver(request, false, status, body);
            } else {
                deliver(request, true, status, request.isEncrypted() ? ParamEncryptor.decrypt(body, request.getEncryptKey()) : body);
            }
        } catch (IOException e) {
            // A CachedRequest is left out, so resending one never adds a second cache entry.
            if (status == -1 && !(request instanceof CachedRequest)) {
                RequestCacheManager.getInstance().saveRequest(new CachedRequest(request));
            }
            deliver(request, false, status, e.toString());
        } catch (ParamEncryptor.ParamEncryptException e) {
            deliver(request, false, status, "undecryptable answer: " + e.getMessage());
        }
    }

    private static void deliver(final ApiRequest request, final boolean ok, final int status, final String text) {
        // The callback is read on the main thread when the post runs, not when the request is
        // sent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ResponseCallback callback = request.getCallback();
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(status, text);
                }
            }
        });
    }

    private static String encode(Map<String, String> params, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are encoded separately, and a null value is sent as an empty
                // one: {a=null} gives "a=".
                sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in, String charset) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream. The loop also stops on 0, which a blocking
            // stream returns only for an empty buffer.
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(charset);
        }
    }
}

/*
 * Builds the SDK's test world in its constructor: a StubServer on a port the system picks, an
 * SApiServer serving the named endpoints with the shipped appId and appKey, the SDK's API URL
 * pointed at it with no spare URLs, a fresh activity, and a request cache emptied of pending
 * entries. All of this happens before SYSDK.init, so init starts against this server with an empty
 * cache. close releases the SDK and stops the server, so the class suits try-with-resources.
 */
package testutil;

import android.app.Activity;

import com.s.core.common.SDataCenter;
import com.s.core.network.CachedRequest;
import com.s.core.network.RequestCacheManager;
import com.s.core.plugin.PluginManager;
import com.sy.framework.SYSDK;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Iterator;

import server.SApiServer;
import server.StubServer;

/**
 * Test rig: the SDK inited on a fresh activity with the settings as shipped (the real platform
 * plugin), against an SApiServer on a free port; no cached request left from earlier tests.
 */
public final class SApi implements AutoCloseable {
    /**
     * A JSON snapshot taken on the first call in this JVM; it is static, so every later test
     * restores the same values even after one test has changed the live object.
     */
    private static String shipped;
    public final StubServer http;
    public final SApiServer server;
    public final Activity activity;
    /**
     * Field initializers run before the constructor body, so the settings are restored before the
     * server reads appId and appKey from them.
     */
    public final JSONObject params = shippedSettings();
    public static final String PLATFORM_ID = "1";

    /** The settings as shipped again (earlier tests change them), and the plugins they name loaded anew. */
    public static JSONObject shippedSettings() throws Exception {
        JSONObject params = SDataCenter.getInstance().getSDKParams(null);
        if (shipped == null) {
            shipped = params.toString();
        }
        JSONObject copy = new JSONObject(shipped);
        // Each snapshot key is written back into the live object that getSDKParams returns, which
        // restores shipped values in place; keys added since the snapshot are not removed.
        for (Iterator<String> keys = copy.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, copy.get(key));
        }
        PluginManager.getInstance().load();
        return params;
    }

    public SApi(String... names) throws Exception {
        http = new StubServer(0).start();
        server = new SApiServer(http, params.getString("appId"), params.getString("appKey"), PLATFORM_ID).serve(names);
        SYSDK.getInstance().setApiURL(http.baseUrl());
        SYSDK.getInstance().setSpareURLs(null);
        SDataCenter.getInstance().setApiUrlChanged(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestCacheManager cache = RequestCacheManager.getInstance();
        cache.init(activity);
        // Every pending request left from earlier tests is removed by its id, so nothing from them
        // reaches this server.
        for (CachedRequest r : cache.loadPendingRequests()) {
            cache.removeRequest(r.getReqId());
        }
        SYSDK.getInstance().init(activity, new HashMap<String, String>());
    }

    @Override
    public void close() {
        SYSDK.getInstance().release();
        http.stop();
    }

    /** An http URL on this machine where nothing listens. */
    public static String deadUrl() throws Exception {
        // Binding port 0 gets a free port, and the socket closes on return, so nothing listens at
        // the URL unless another process takes the port in between.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return "http://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.getLocalPort() + "/";
        }
    }
}

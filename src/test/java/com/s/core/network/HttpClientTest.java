/*
 * Checks HttpClient's request path against a local server: signing, timestamping and sealing of
 * parameters, failover from a dead API URL to a spare one with its notification and network
 * report, and retries of cached requests at each SDK init. Every reply goes through one
 * ResponseCallback that turns it into a short string in answers, so a test compares the whole
 * sequence of outcomes. send waits for one new answer before returning, so requests run one after
 * another.
 */
package com.s.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Ui.until;

import com.s.core.common.SDataCenter;
import com.s.core.notification.SNotificationCenter;
import com.sy.framework.SYSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import server.SApiServer;
import testutil.SApi;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private SApi api;
    private final List<String> answers = new ArrayList<>();
    /**
     * Replies become "ok" or the server's error message; transport failures become "failure " plus
     * the status, such as "failure -1" when the host can't be reached.
     */
    private final ResponseCallback record = new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
            answers.add(new ApiResponse(response).isSuccess() ? "ok" : new ApiResponse(response).getErrorMessage());
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            answers.add("failure " + statusCode);
        }
    };

    @After
    public void tearDown() {
        api.close();
    }

    private void send(String path, String value) throws InterruptedException {
        // The wait ends once this request adds an answer; answers from earlier requests are
        // already counted.
        int before = answers.size();
        HttpClient.requestDefault(api.activity, 2, path, Collections.singletonMap("v", value), record);
        until(() -> answers.size() > before);
    }

    @Test
    public void requestsAreSignedTimestampedAndSealedWhenTheServerKeyIsSet() throws Exception {
        api = new SApi("evt");
        send("evt", "sealed");
        // Without serverPublicKey the next request goes unencrypted, so the server reads v as sent
        // (checked below).
        api.params.remove("serverPublicKey");
        send("evt", "plain");
        // A wrong appKey gives a bad signature; the server rejects the call, so only two calls are
        // recorded for evt.
        api.params.put("appKey", "not-the-app-key");
        send("evt", "forged");
        assertEquals(List.of("ok", "ok", "bad signature"), answers);

        List<SApiServer.Call> calls = api.server.calls("evt");
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).encrypted);
        assertFalse(calls.get(1).encrypted);
        for (SApiServer.Call call : calls) {
            // The timestamp is in seconds and must be neither in the future nor a minute old or
            // more.
            long age = System.currentTimeMillis() / 1000 - Long.parseLong(call.params.get("timestamp"));
            assertTrue(age >= 0 && age < 60);
        }
        assertEquals("plain", calls.get(1).params.get("v"));
    }

    @Test
    public void aFailureMovesToTheNextSpareAndTheFirstSuccessThereReportsTheNetwork() throws Exception {
        api = new SApi("evt", "clientevent");
        // The spare is the live server; the primary URL set below points nowhere.
        String spare = api.http.baseUrl();
        String dead = SApi.deadUrl();
        List<Object> posted = new ArrayList<>();
        // The observer records the data posted with each spare_url_changed; [0] means the first
        // spare in the list was taken.
        SNotificationCenter.getInstance().addObserver("spare_url_changed", (name, data) -> posted.add(data));
        SYSDK.getInstance().setApiURL(dead);
        SYSDK.getInstance().setSpareURLs(new String[]{spare});

        // The first request fails on the dead URL and answers "failure -1", but the client moves
        // to the spare: the spare index becomes 1 and the changed flag is set.
        send("evt", "1");
        SDataCenter dc = SDataCenter.getInstance();
        assertEquals(spare, dc.getApiURL());
        assertEquals(List.of(0), posted);
        assertEquals(1, dc.getSpareURLIndex());
        assertTrue(dc.isApiUrlChanged());

        // The first success on the spare clears the flag and sends one clientevent with event_name
        // network.
        send("evt", "2");
        assertFalse(dc.isApiUrlChanged());
        until(() -> api.server.calls("clientevent").size() == 1);
        assertEquals("network", api.server.calls("clientevent").get(0).params.get("event_name"));

        // With the spare index already past the only spare, the third request fails and the dead
        // URL stays in place.
        SYSDK.getInstance().setApiURL(dead);
        send("evt", "3");
        assertEquals(dead, dc.getApiURL());
        assertEquals(List.of("failure -1", "ok", "failure -1"), answers);
    }

    private List<CachedRequest> pending() {
        return RequestCacheManager.getInstance().loadPendingRequests();
    }

    @Test
    public void aTransportFailureIsRetriedAtEachStartUntilSuccessOrFiveTries() throws Exception {
        api = new SApi("evt");
        // A signed, timestamped request is built and cached by hand; re-initialising the SDK must
        // send it and empty the cache.
        RequestBuilder builder = new RequestBuilder(api.activity, Collections.singletonMap("v", "cached"));
        builder.addSignature();
        builder.addTimestamp();
        ApiRequest good = new ApiRequest(2, api.http.baseUrl() + "10001/evt/" + SApi.PLATFORM_ID, builder.getParams(), null);
        RequestCacheManager.getInstance().saveRequest(new CachedRequest(good));
        SYSDK.getInstance().release();
        SYSDK.getInstance().init(api.activity, new HashMap<String, String>());
        until(() -> pending().isEmpty());
        assertEquals("cached", api.server.calls("evt").get(0).params.get("v"));

        // A transport failure on the dead URL caches the request with a retry count of 0.
        SYSDK.getInstance().setApiURL(SApi.deadUrl());
        send("evt", "lost");
        assertEquals(0, pending().get(0).getRetryCount());
        // Each release and init retries once and raises the count; after the fifth try the request
        // is dropped, so one stays pending for starts 1 to 4 and none at 5, and the server still
        // holds only the first call.
        for (int start = 1; start <= 5; start++) {
            SYSDK.getInstance().release();
            SYSDK.getInstance().init(api.activity, new HashMap<String, String>());
            final int tries = start;
            until(() -> pending().isEmpty() || pending().get(0).getRetryCount() == tries);
            assertEquals(start < 5 ? 1 : 0, pending().size());
        }
        assertEquals(1, api.server.calls("evt").size());
    }
}

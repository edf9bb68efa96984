/*
 * Checks that SAnalytics events and stored rows reach a local API server run by SApi. An event
 * sent with a listener must reach both the server and the listener, and the listener is called
 * only on success. Stored Lua-error and network-report rows must be deleted once the server
 * replies at all, even with an error. When the transport fails, the rows stay and their requests
 * go to the pending cache. Each test builds its own SApi, and tearDown closes it.
 */
package com.s.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.Ui.idle;
import static testutil.Ui.until;

import com.s.core.entity.ReportData;
import com.s.core.helper.SLuaErrorDataHelper;
import com.s.core.helper.SNetworkConfigHelper;
import com.s.core.network.ApiResponse;
import com.s.core.network.RequestCacheManager;
import com.sy.framework.SYSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import testutil.SApi;

@RunWith(RobolectricTestRunner.class)
public class SAnalyticsTest {
    private SApi api;

    @After
    public void tearDown() {
        api.close();
    }

    @Test
    public void eventReachesTheServerAndTheListenerOnlyOnItsSuccess() throws Exception {
        api = new SApi("role_login");
        List<ApiResponse> answers = new ArrayList<>();
        Map<String, String> props = Collections.singletonMap("role_id", "r1");
        // The listener collects every answer, so one answer shows the request has completed before
        // the server's recorded role_id is checked.
        SAnalytics.sendData(api.activity, "role_login", props, answers::add);
        until(() -> answers.size() == 1);
        assertEquals("r1", api.server.calls("role_login").get(0).params.get("role_id"));

        // role_logout is not a path this SApi serves, so neither send succeeds; the second must
        // not reach the listener.
        SAnalytics.sendData(api.activity, "role_logout", props);
        SAnalytics.sendData(api.activity, "role_logout", props, answers::add);
        // An absent answer cannot be awaited, so a fixed sleep and an idle give the failed sends
        // time to finish before counting.
        Thread.sleep(300);
        idle(0);
        assertEquals(1, answers.size());
    }

    @Test
    public void storedRowsGoOnAnyReplyAndStayOnTransportFailure() throws Exception {
        api = new SApi("clientevent2", "clientevent");
        SLuaErrorDataHelper lua = SLuaErrorDataHelper.getInstance(api.activity);
        SNetworkConfigHelper net = SNetworkConfigHelper.getInstance(api.activity);
        ReportData report = new ReportData();
        report.host = "s.example";
        net.update(report);
        lua.update("e1");
        // A wrong appKey makes the server reject both sends, yet the rows must still be removed;
        // the server lists no call for either path.
        api.params.put("appKey", "not-the-app-key");
        SAnalytics.sendLuaErrorData(api.activity, "e1");
        SAnalytics.sendReportData(api.activity, report);
        until(() -> lua.query().isEmpty() && net.query().isEmpty());
        assertTrue(api.server.calls("clientevent2").isEmpty() && api.server.calls("clientevent").isEmpty());

        net.update(report);
        // With a dead API URL both sends fail in transport: two requests are cached and both rows
        // stay, e2 being the only Lua error left since e1 went earlier.
        SYSDK.getInstance().setApiURL(SApi.deadUrl());
        SAnalytics.sendLuaErrorData(api.activity, "e2");
        SAnalytics.sendReportData(api.activity, report);
        until(() -> RequestCacheManager.getInstance().loadPendingRequests().size() == 2);
        until(() -> lua.query().equals(Collections.singletonList("e2")));
        assertEquals(1, net.query().size());
    }
}

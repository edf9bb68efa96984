/*
 * Covers SYSDK's entry points. init and release drive the platform plugin and the debug flag. The
 * consent dialogs are checked for their links and for what agreeing or declining does.
 * Client-event and network reports are checked to send and then clear the Lua-error and
 * network-config tables. Dialog tests use a bare Activity and inspect Robolectric's latest dialog,
 * while the reporting tests use an SApi server and wait for both its calls and the tables to
 * settle.
 */
package com.sy.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static testutil.Ui.idle;
import static testutil.Ui.until;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.s.core.common.LogTags;
import com.s.core.common.SDataCenter;
import com.s.core.common.SUtils;
import com.s.core.entity.ReportData;
import com.s.core.helper.SLuaErrorDataHelper;
import com.s.core.helper.SNetworkConfigHelper;
import com.sy.framework.platform.SYSDKPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.SApiServer;
import testutil.ExitTrap;
import testutil.SApi;

@RunWith(RobolectricTestRunner.class)
public class SYSDKTest {
    private SApi api;

    @After
    public void tearDown() {
        // Dialog tests create no SApi, so api may be null here.
        if (api != null) {
            api.close();
        }
    }

    @Test
    public void initStartsThePlatformWithTheAppAndDebugFlagAndReleaseStopsIt() throws Exception {
        List<Integer> actions = new ArrayList<>();
        // Every platform action is recorded; creating the SApi initialises the SDK and yields the
        // first one, with app id 10001.
        SYSDKPlatform.getInstance().setListener((action, result) -> actions.add(action));
        api = new SApi();
        SYSDK sdk = SYSDK.getInstance();
        assertEquals(LogTags.getVersion(), sdk.getSDKVersion());
        assertEquals("10001", SDataCenter.getInstance().getAppInfo().appId);
        until(() -> actions.size() == 1);
        // A second init without release starts nothing new; only the init after a release yields
        // the second action.
        sdk.init(api.activity, new HashMap<String, String>());
        sdk.release();
        sdk.init(api.activity, new HashMap<String, String>());
        until(() -> actions.size() == 2);
        // The listener is cleared so the later inits add no actions.
        SYSDKPlatform.getInstance().setListener(null);
        sdk.release();

        Map<String, String> params = new HashMap<>();
        // A mixed-case key and a padded, mixed-case value still turn debug on.
        params.put("DeBug", " On ");
        sdk.init(api.activity, params);
        assertTrue(SDataCenter.getInstance().isDebug());
        sdk.release();
        // An init without the key leaves debug as it was; only an explicit "0" turns it off, and
        // null params throw.
        sdk.init(api.activity, new HashMap<String, String>());
        assertTrue(SDataCenter.getInstance().isDebug());
        sdk.release();
        params.put("DeBug", "0");
        sdk.init(api.activity, params);
        assertFalse(SDataCenter.getInstance().isDebug());
        assertThrows(RuntimeException.class, () -> sdk.init(api.activity, null));
    }

    /**
     * Returns the latest dialog after checking that its protocol text carries the given number of
     * URL links.
     */
    private static Dialog latestDialog(Activity act, int links) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(id(act, "s_protocol_content"));
        Spanned text = (Spanned) content.getText();
        assertEquals(links, text.getSpans(0, text.length(), URLSpan.class).length);
        return dialog;
    }

    /**
     * Looks up a view id by its resource name in the context's package; getIdentifier returns 0
     * when there is no such id.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Test
    public void agreeingStoresTheChoiceAndAcceptsThenNoDialogIsShownAgain() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SYSDK sdk = SYSDK.getInstance();
        // Two protocol URLs give the first dialog two links.
        sdk.setProtocols("https://s.example/privacy", "https://s.example/policy");
        int[] accepted = {0};
        sdk.showProtocolDialog(act, () -> accepted[0]++);
        Dialog dialog = latestDialog(act, 2);
        assertEquals(0, accepted[0]);

        // Agreeing calls the accept callback once, closes the dialog and stores is_agreed = 1 in
        // the s_sdk_data preferences.
        dialog.findViewById(id(act, "s_protocol_agree")).performClick();
        assertEquals(1, accepted[0]);
        assertFalse(dialog.isShowing());
        assertEquals(1, act.getSharedPreferences("s_sdk_data", Context.MODE_PRIVATE).getInt("is_agreed", 0));

        // Once agreed, the new dialog accepts at once without showing; the latest dialog is still
        // the old one.
        sdk.showProtocolDialogNew(act, () -> accepted[0]++);
        assertEquals(2, accepted[0]);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newDialogLinksEveryProtocolAndDecliningEndsTheProcess() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SYSDK sdk = SYSDK.getInstance();
        sdk.setProtocols("https://s.example/privacy", "https://s.example/policy");
        int[] accepted = {0};
        Map<String, String> urls = new HashMap<>();
        // The two extra URLs in the SDK params add two links, four in all.
        urls.put("childPrivacyUrl", "https://s.example/child");
        urls.put("thirdShareListUrl", "https://s.example/third");
        try {
            for (Map.Entry<String, String> e : urls.entrySet()) {
                SDataCenter.getInstance().getSDKParams(act).put(e.getKey(), e.getValue());
            }
            sdk.showProtocolDialogNew(act, () -> accepted[0]++);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // The keys are removed even if showing fails, so they don't stay in SDataCenter's
            // params for later tests.
            for (String key : urls.keySet()) {
                SDataCenter.getInstance().getSDKParams(act).remove(key);
            }
        }
        Dialog dialog = latestDialog(act, 4);
        // Declining ends the process with exit code 0, caught by ExitTrap, and never calls accept.
        assertEquals(0, ExitTrap.exitCodeOf(dialog.findViewById(id(act, "s_protocol_decline"))::performClick));
        assertEquals(0, accepted[0]);
    }

    @Test
    public void noDialogAndNoAnswerWhileAProtocolUrlIsMissing() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // With the second URL empty, neither dialog shows and the callback is never called.
        SYSDK.getInstance().setProtocols("https://s.example/privacy", "");
        int[] accepted = {0};
        SYSDK.getInstance().showProtocolDialog(act, () -> accepted[0]++);
        SYSDK.getInstance().showProtocolDialogNew(act, () -> accepted[0]++);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, accepted[0]);
    }

    /**
     * Collects one parameter from each call in call order; a missing key adds null.
     */
    private static List<String> values(List<SApiServer.Call> calls, String key) {
        List<String> list = new ArrayList<>();
        for (SApiServer.Call call : calls) {
            list.add(call.params.get(key));
        }
        return list;
    }

    @Test
    public void clientEventsSendTheStoredLuaErrorsAndANewOneOnce() throws Exception {
        api = new SApi("clientevent2");
        SLuaErrorDataHelper db = SLuaErrorDataHelper.getInstance(api.activity);
        db.update("e1");
        // e1 is both stored and reported, yet it is sent only once.
        SYSDK.getInstance().reportClientEvent("gameLuaError", "e1");
        until(() -> api.server.calls("clientevent2").size() == 1 && db.query().isEmpty());
        db.update("e2");
        // The stored e2 and the new e3 make two more calls.
        SYSDK.getInstance().reportClientEvent("gameLuaError", "e3");
        until(() -> api.server.calls("clientevent2").size() == 3 && db.query().isEmpty());
        db.update("e4");
        // For an event other than gameLuaError, the stored e4 is still sent but e5 is not, so all
        // four calls carry gameLuaError.
        SYSDK.getInstance().reportClientEvent("login", "e5");
        until(() -> db.query().isEmpty());

        // e2 and e3 are sent at once, on their own threads: their order on arrival is free.
        List<SApiServer.Call> calls = api.server.calls("clientevent2");
        List<String> sent = values(calls, "lua_err_data");
        // A null comparator sorts in natural order, removing the free arrival order.
        sent.sort(null);
        assertEquals(Arrays.asList("e1", "e2", "e3", "e4"), sent);
        assertEquals(Arrays.asList("gameLuaError", "gameLuaError", "gameLuaError", "gameLuaError"), values(calls, "event_name"));
    }

    @Test
    public void networkReportSendsTheHostsStoredReportsThenItsDiagnosis() throws Exception {
        api = new SApi("clientevent");
        SNetworkConfigHelper db = SNetworkConfigHelper.getInstance(api.activity);
        String url = api.http.baseUrl();
        ReportData stored = new ReportData();
        // One stored report for this server's host and one for another host; only the first should
        // be sent and removed.
        stored.host = SUtils.formatHost(url);
        stored.ip = "stored";
        db.update(stored);
        ReportData other = new ReportData();
        other.host = "other.example:81";
        db.update(other);

        // With netReport off nothing is sent and both rows stay; the sleep and idle stand in for
        // waiting on an absence.
        api.params.put("netReport", false);
        SYSDK.getInstance().reportNetworkData(url);
        Thread.sleep(200);
        idle(0);
        assertEquals(2, db.query().size());

        api.params.put("netReport", true);
        // With netReport on, the host's stored report and a fresh diagnosis make two network
        // calls, and only the other host's row is left.
        SYSDK.getInstance().reportNetworkData(url);
        until(() -> api.server.calls("clientevent").size() == 2 && db.query().size() == 1);
        List<SApiServer.Call> calls = api.server.calls("clientevent");
        assertEquals(Arrays.asList("network", "network"), values(calls, "event_name"));
        assertEquals(Arrays.asList(stored.host, stored.host), values(calls, "host"));
        // The stored report carries ip "stored", and the fresh diagnosis reports connected as "1".
        assertTrue(values(calls, "ip").contains("stored"));
        assertTrue(values(calls, "connected").contains("1"));
        assertEquals("other.example:81", new ReportData(db.query().get(0)).host);
    }
}

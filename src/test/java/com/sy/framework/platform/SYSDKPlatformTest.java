/*
 * Drives SYSDKPlatform through the plugin layer into the YM game SDK's test environment and checks
 * each result as a listener action. An action is recorded as its number followed by its result map
 * sorted by key, so expectations such as "8 {code=4, msg=...}" are stable strings. action(n) waits
 * until the n-th action has arrived. setUp agrees to privacy and sets the listener before creating
 * SApi, whose init yields "1 {}" without any call from the test.
 */
package com.sy.framework.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static testutil.Ui.idle;
import static testutil.Ui.until;

import com.s.core.network.HttpClient;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.sum.wmly.WsdkManger;
import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.velsator.gamesdk.YMGameAPP;
import com.velsator.gamesdk.privacy.YMPrivacyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import testutil.SApi;
import ym.YmTestEnv;

/** SYSDKPlatform → PluginManager → SPlatformWrapper → YMGameAPP (HuaYou and joint stand-ins), results as actions. */
@RunWith(RobolectricTestRunner.class)
public class SYSDKPlatformTest {
    private YmTestEnv env;
    private SApi api;
    private final List<String> actions = new ArrayList<>();
    private final List<Map<String, String>> results = new ArrayList<>();
    private final SYSDKPlatform platform = SYSDKPlatform.getInstance();

    @Before
    public void setUp() throws Exception {
        env = new YmTestEnv();
        YMPrivacyManager.setAgreed(env.app, true);
        // The listener must be set before SApi initialises the SDK, or the first action would be
        // missed.
        platform.setListener((action, result) -> {
            actions.add(action + " " + new TreeMap<>(result));
            results.add(result);
        });
        api = new SApi();
    }

    @After
    public void tearDown() {
        platform.setListener(null);
        api.close();
        env.close();
    }

    /**
     * Pairs alternate arguments as key and value; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** The action that comes after the n seen so far. */
    private String action(int n) {
        // n counts from 0; the action stays in the list, so later calls can read it again.
        until(() -> actions.size() > n);
        return actions.get(n);
    }

    private static Map<String, String> pay(String order) {
        // A price of 6 and a count of 3 give the order amount of 18.00 checked below.
        return map("productId", "gem", "productName", "Gems", "productPrice", "6", "productCount", "3",
                "extendInfo", order, "roleId", "r1", "roleName", "Ann", "zoneId", "9", "zoneName", "Z9");
    }

    @Test
    public void callsGoThroughThePlatformPluginToTheYmSdkAndComeBackAsActions() {
        assertEquals("1 {}", action(0));
        platform.doLogin();
        assertTrue(action(1).startsWith("3 "));
        // The login result's userId must be a user the joint environment knows, and its token the
        // YM session's token.
        String uid = results.get(1).get("userId");
        assertTrue(env.joint.users.containsKey(uid));
        assertEquals(YMGameAPP.getInstance().getSession().getToken(), results.get(1).get("token"));

        platform.setRoleInfo(map("roleId", "r1", "roleName", "Ann", "zoneId", "9", "zoneName", "Z9",
                "partyName", "P", "roleLevel", "5", "roleVipLevel", "2", "balance", "10.5", "isNewRole", "1"));
        // Role info lands in the joint roles under userId/roleId; the rename and level-up update
        // the same entry.
        until(() -> env.joint.roles.containsKey(uid + "/r1"));
        platform.onRoleNameUpdate("Bob");
        platform.onRoleLevelUpgrade(6);
        until(() -> env.joint.roles.get(uid + "/r1").optInt("roleLevel") == 6);
        assertEquals("Bob", env.joint.roles.get(uid + "/r1").optString("roleName"));

        WsdkManger.answerPayWith(WsdkManger.PayAnswer.PAID);
        // With pay answered as PAID, the platform reports "7 {}" and the joint side records the
        // order under the cpOrderNo passed as extendInfo.
        platform.doPay(pay("order-1"));
        assertEquals("7 {}", action(2));
        JSONObject order = env.joint.orders.values().iterator().next();
        assertEquals("order-1", order.optString("cpOrderNo"));
        assertEquals("18.00", order.optString("amount"));

        // The super store call yields no action; the switch yields "5 {}", logs the user out, and
        // after idling a new login arrives with a different token.
        platform.doShowSuperStore(3);
        platform.doAccountSwitch();
        assertEquals("5 {}", action(3));
        assertFalse(YMGameAPP.getInstance().isLoggedIn());
        idle(500);
        assertTrue(action(4).startsWith("3 "));
        assertNotEquals(results.get(1).get("token"), results.get(4).get("token"));

        platform.doExit();
        // Exit reports "9 {}" but keeps the floating window; only onDestroy hides it.
        assertEquals("9 {}", action(5));
        assertTrue(YMGameAPP.getInstance().isFloatingWindowShowing());
        SPluginWrapper.onResume();
        SPluginWrapper.onDestroy();
        assertFalse(YMGameAPP.getInstance().isFloatingWindowShowing());
    }

    @Test
    public void loginsAskedForDuringInitBuildTheSdkOnce() {
        // Two logins asked for during init yield one login action; the idle and the count show
        // that no second one follows.
        platform.doLogin();
        platform.doLogin();
        assertEquals("1 {}", action(0));
        assertTrue(action(1).startsWith("3 "));
        idle(500);
        assertEquals(2, actions.size());
    }

    @Test
    public void failuresComeBackAsTheFailureActionsWithCodeAndMessage() throws Exception {
        // Before init completes, pay fails with code 4 and exit with code 1, both ahead of init's
        // own action.
        platform.doPay(pay("o1"));
        platform.doExit();
        assertEquals("8 {code=4, msg=SDK not initialized}", action(0));
        assertEquals("10 {code=1, msg=exit failed}", action(1));
        assertEquals("1 {}", action(2));
        // A refused login yields action 4 with the refusal reason as its message.
        WsdkManger.refuseLogins("frozen");
        platform.doLogin();
        assertEquals("4 {code=1, msg=frozen}", action(3));
        WsdkManger.refuseLogins(null);
        platform.doLogin();
        action(4);
        platform.doPay(pay("o2"));
        // With no pay answer set in this test, pay fails with code 4 and the message shown.
        assertEquals("8 {code=4, msg=用户取消支付：支付取消}", action(5));

        // With is_switch_account set to "0" and the plugins reloaded, a switch still reports "5
        // {}" but no new login follows: nine actions after a full second of idling.
        api.params.getJSONObject("platform").getJSONObject("config").put("is_switch_account", "0");
        PluginManager.getInstance().load();
        SYSDK.getInstance().init(api.activity, new HashMap<String, String>());
        assertEquals("1 {}", action(6));
        platform.doLogin();
        assertTrue(action(7).startsWith("3 "));
        platform.doAccountSwitch();
        assertEquals("5 {}", action(8));
        idle(1000);
        assertEquals(9, actions.size());
    }

    @Test
    public void anUnknownPluginLeavesNoPlatformSoItsCallsFail() throws Exception {
        action(0);
        api.params.put("platform", new JSONObject().put("class", "com.s.plugin.platform.NoSuchPlatform"));
        // An unknown class leaves no platform plugin: login, switch, pay and exit each fail with
        // code 1, while role info and onResume add no action.
        PluginManager.getInstance().load();
        assertNull(PluginManager.getInstance().getPlugin(PlatformPlugin.class));
        platform.doLogin();
        platform.doAccountSwitch();
        platform.doPay(map("productId", "gem"));
        platform.doExit();
        platform.setRoleInfo(map("roleId", "r1"));
        SPluginWrapper.onResume();
        String fail = " {code=1, msg=no platform plugin}";
        assertEquals(List.of("1 {}", "4" + fail, "6" + fail, "8" + fail, "10" + fail), actions);
        assertThrows(RuntimeException.class, () -> HttpClient.requestDefault(api.activity, 2, "evt", null, null));
    }
}

package com.sy.framework.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.network.HttpClient;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.sy.framework.SPluginWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testutil.SApi;
import testutil.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class SYSDKPlatformTest {
    private SApi api;
    private final List<String> actions = new ArrayList<>();
    private final SYSDKPlatform platform = SYSDKPlatform.getInstance();

    @Before
    public void setUp() throws Exception {
        api = new SApi();
        platform.setListener((action, result) -> actions.add(action + " " + new java.util.TreeMap<>(result)));
    }

    @After
    public void tearDown() {
        platform.setListener(null);
        api.close();
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void callsReachThePlatformAndItsResultsComeBackAsActions() {
        PluginManager.getInstance().start(api.activity);
        platform.doLogin();
        platform.setRoleInfo(map("roleId", "r1", "roleName", "Ann", "zoneId", "9", "zoneName", "Z9",
                "partyName", "P", "roleLevel", "5", "roleVipLevel", "2", "balance", "10.5", "isNewRole", "1"));
        platform.onRoleLevelUpgrade(6);
        platform.onRoleNameUpdate("Bob");
        platform.doPay(map("productId", "gem", "productName", "Gems", "productPrice", "6", "productCount", "3",
                "extendInfo", "order-1", "roleId", "r1", "roleName", "Bob", "zoneId", "9", "zoneName", "Z9"));
        platform.doShowSuperStore(3);
        platform.doAccountSwitch();
        platform.doExit();

        assertEquals(Arrays.asList("1 {}", "3 {token=t1, userId=u1, username=name1}", "8 {code=4, msg=unpaid}",
                "5 {}", "9 {}"), actions);
        TestPlatform p = TestPlatform.last;
        assertEquals(Arrays.asList("r1", "Bob", 6, 2, 10.5, "P", "9", "Z9"), Arrays.asList(p.role().roleId,
                p.role().roleName, p.role().level, p.role().vipLevel, p.role().balance, p.role().partyName,
                p.role().serverId, p.role().serverName));
        assertEquals("order-1", p.order.orderId);
        assertEquals("gem", p.order.extra.optString("productId"));
        assertEquals(Arrays.asList(6f, 3, "gem", "Gems", "r1", "Bob", "9", "Z9"), Arrays.asList(p.payRole().price,
                p.payRole().count, p.payRole().itemId, p.payRole().itemName, p.payRole().roleId,
                p.payRole().roleName, p.payRole().serverId, p.payRole().serverName));
    }

    @Test
    public void theActivityLifecycleIsRelayedToThePlatform() {
        SPluginWrapper.onStart();
        SPluginWrapper.onResume();
        SPluginWrapper.onNewIntent(new Intent());
        SPluginWrapper.onActivityResult(12, 0, null);
        SPluginWrapper.onConfigurationChanged(new Configuration());
        SPluginWrapper.onWindowFocusChanged(true);
        SPluginWrapper.onBackPressed();
        SPluginWrapper.onSaveInstanceState(new Bundle());
        SPluginWrapper.onPause();
        SPluginWrapper.onStop();
        SPluginWrapper.onRestart();
        SPluginWrapper.onDestroy();
        assertEquals(Arrays.asList("init", "start", "resume", "intent", "result 12", "config", "focus true", "back",
                "save", "pause", "stop", "restart", "destroy"), TestPlatform.last.calls);
    }

    @Test
    public void anUnknownPluginLeavesNoPlatformSoItsCallsFail() throws Exception {
        api.params.put("platform", new JSONObject().put("class", "com.s.plugin.platform.NoSuchPlatform"));
        PluginManager.getInstance().load();
        assertNull(PluginManager.getInstance().getPlugin(PlatformPlugin.class));
        platform.doLogin();
        platform.doAccountSwitch();
        platform.doPay(map("productId", "gem"));
        platform.doExit();
        platform.setRoleInfo(map("roleId", "r1"));
        SPluginWrapper.onResume();
        String fail = " {code=1, msg=no platform plugin}";
        assertEquals(Arrays.asList("4" + fail, "6" + fail, "8" + fail, "10" + fail), actions);
        assertThrows(RuntimeException.class, () -> HttpClient.requestDefault(api.activity, 2, "evt", null, null));
    }
}

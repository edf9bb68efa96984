/*
 * Drives the game's activity under Robolectric and checks how its user, payment and push plugins
 * reach the SDK test environment held by YmTestEnv. Every user and pay callback is stored as
 * "user|pay code msg" in one ordered list, and the tests read it by index. Before each test, the
 * static state of YouGuWrapper is reset through reflection, because statics outlive a single test.
 * Each test calls start() first, then usually login(), so index 0 is always the init result and
 * index 1 the login result. Later results follow from there.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.idle;
import static testutil.Ui.until;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;

import com.s.core.plugin.PluginManager;
import com.sum.wmly.WsdkManger;
import com.velsator.gamesdk.YMGameAPP;
import com.velsator.gamesdk.privacy.YMPrivacyManager;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.ExitTrap;
import testutil.SApi;
import ym.YmTestEnv;

/** The game's calls on its plugins (AppActivity's), through YouGuWrapper, SYSDK and the platform plugin to the YM SDK. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Holds the listener YouGuWrapper had on the first setUp, so each later test puts that same
     * instance back.
     */
    private static Object sdkListener;
    /**
     * Copy-on-write list, because plugin callbacks may be added from another thread while result()
     * polls it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private YmTestEnv env;
    private ActivityController<AppActivity> controller;
    private AppActivity game;
    private UserYouGu user;

    @Before
    public void setUp() throws Exception {
        env = new YmTestEnv();
        YMPrivacyManager.setAgreed(env.app, true);
        SApi.shippedSettings();
        Field field = YouGuWrapper.class.getDeclaredField("mSDKEventListener");
        field.setAccessible(true);
        // Captures the field only once; on later runs the saved value is written back in place of
        // whatever a previous test left there.
        sdkListener = sdkListener != null ? sdkListener : field.get(null);
        field.set(null, sdkListener);
        // Clears the init and login flags, the cached data and the last submitted role id, so each
        // test starts from an uninited, logged-out wrapper.
        for (String flag : new String[] {"isInit", "isLogin", "isWaitLoginRet"}) {
            set(flag, false);
        }
        set("mData", null);
        set("curSubmitRoleId", "");
        // Records each callback in arrival order; result(n) and the size checks rely on that
        // order.
        UserWrapper.gameListener = (plugin, code, msg) -> results.add("user " + code + " " + msg);
        IAPWrapper.gameListener = (plugin, code, msg) -> results.add("pay " + code + " " + msg);
    }

    @After
    public void tearDown() {
        // Drops the static listeners so callbacks from a finished test cannot add to the next
        // test's list.
        UserWrapper.gameListener = null;
        IAPWrapper.gameListener = null;
        env.close();
    }

    private static void set(String name, Object value) throws Exception {
        Field field = YouGuWrapper.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Reads the static mRoleInfoType by reflection and returns its string form, which the tests
     * compare with "CREATE", "UPGRADE", "LOGIN" and "EXIT".
     */
    private static String roleType() throws Exception {
        Field field = YouGuWrapper.class.getDeclaredField("mRoleInfoType");
        field.setAccessible(true);
        return field.get(null).toString();
    }

    /** The game's activity started; its user plugin inited. */
    private void start() {
        // setup() runs create, start and resume, which makes the user plugin init; its message
        // must be the first result.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        game = controller.get();
        user = (UserYouGu) game.user;
        assertEquals("user 0 inited success~", result(0));
    }

    /**
     * Waits through until() for at least n+1 results, then returns the n-th, so callers index
     * results from 0.
     */
    private String result(int n) {
        until(() -> results.size() > n);
        return results.get(n);
    }

    /**
     * Expects the login result at index 1, after the init result, and returns the user id the
     * plugin now holds.
     */
    private String login() {
        user.login();
        assertTrue(result(1).startsWith("user 0 Login Success:"));
        return user.getUId();
    }

    /**
     * The fixed groupId "9" and groupName "S&9" feed the serverId and serverName checks made on
     * the reported role and order.
     */
    private static JSONObject role(String id, String name, String level, String action) throws Exception {
        return new JSONObject().put("action", action).put("roleId", id).put("roleName", name).put("roleLevel", level)
                .put("groupId", "9").put("groupName", "S&9").put("roleVip", "2").put("roleCTime", "1500000000123");
    }

    @Test
    public void initOnceThenLoginGivesSessionAndUserIdAndAgainAlreadyLoggedIn() {
        start();
        YMGameAPP sdk = YMGameAPP.getInstance();
        game.user.configDeveloperInfo(new Hashtable<String, String>());
        idle(0);
        assertEquals(sdk, YMGameAPP.getInstance());
        assertEquals("", user.getSessionID());
        String uid = login();
        assertTrue(env.joint.users.containsKey(uid));
        assertEquals(sdk.getSession().getToken(), user.getSessionID());
        user.login();
        assertEquals("user 0 Already logined!", result(2));
        assertEquals(3, results.size());
    }

    @Test
    public void loginBeforeInitFails() throws Exception {
        // Points the platform entry at a class that does not exist and reloads the plugins, so
        // init fails and login reports code 1 as the first result.
        SApi.shippedSettings().put("platform", new JSONObject().put("class", "no.Platform"));
        PluginManager.getInstance().load();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        game.user.login();
        assertEquals("user 1 SDK init failed", result(0));
    }

    @Test
    public void logoutTellsTheGameAndSwitchesAccount() {
        start();
        login();
        String token = user.getSessionID();
        user.logout();
        assertFalse(user.isLogined());
        assertEquals("", user.getUId());
        idle(500);
        assertEquals("user 3 Logout Successd", result(2));
        until(user::isLogined);
        assertNotEquals(token, user.getSessionID());
        assertEquals(3, results.size());
    }

    @Test
    public void roleDataReachesTheYmRoleReportWithTypeFromStoredPlayerState() throws Exception {
        start();
        String uid = login();
        user.submitRoleData(role("r1", "Ann", "1", "login"));
        assertEquals("CREATE", roleType());
        until(() -> env.joint.roles.containsKey(uid + "/r1"));
        JSONObject reported = env.joint.roles.get(uid + "/r1");
        // The test expects groupName "S&9" to be reported as serverName "S区9", with roleLevel
        // turned from the string "1" into an int.
        assertEquals("S区9", reported.getString("serverName"));
        assertEquals(1, reported.getInt("roleLevel"));

        // The roleName in this ext info matches the one submitted next, and the report must show
        // "Bob" after the update.
        user.SetRoleExtInfo("{\"unionName\":\"G\",\"diamondNum\":\"88\",\"roleName\":\"Bob\"}");
        user.submitRoleData(role("r1", "Bob", "2", "roleUp"));
        assertEquals("UPGRADE", roleType());
        until(() -> env.joint.roles.get(uid + "/r1").optInt("roleLevel") == 2);
        assertEquals("Bob", env.joint.roles.get(uid + "/r1").getString("roleName"));
        user.submitRoleData(role("r1", "Bob", "2", "login"));
        assertEquals("LOGIN", roleType());
        user.submitRoleData(role("r2", "Cy", "5", "roleUp"));
        assertEquals("LOGIN", roleType());
        until(() -> env.joint.roles.containsKey(uid + "/r2"));
        JSONObject r3 = role("r3", "Di", "4", "login"), r4 = role("r4", "Ed", "6", "login");
        // Submits two roles from a thread other than the main one; both must still reach the role
        // report.
        Thread gameThread = new Thread(() -> {
            user.submitRoleData(r3);
            user.submitRoleData(r4);
        });
        gameThread.start();
        gameThread.join();
        until(() -> env.joint.roles.containsKey(uid + "/r3") && env.joint.roles.containsKey(uid + "/r4"));

        // Opening the store gives the game no callback, so the list still holds just init and
        // login.
        user.ShowBtSuperStore("{\"storeId\":3}");
        assertEquals(2, results.size());
    }

    @Test
    public void payGoesFromTheIapPluginToTheChannelAndItsResultBack() throws Exception {
        start();
        String uid = login();
        user.submitRoleData(role("r1", "Ann", "3", "login"));
        Hashtable<String, String> product = new Hashtable<>();
        product.put("price", "6");
        product.put("desc", "60 gems");
        product.put("order", "cp1");
        product.put("id", "gem60");
        product.put("name", "Gems");
        product.put("cp_ext", "x|6");
        game.iap.payForProduct(product);
        assertTrue(result(2), result(2).startsWith("pay 1 pay failed:"));
        WsdkManger.answerPayWith(WsdkManger.PayAnswer.PAID);
        product.put("order", "cp2");
        game.iap.payForProduct(product);
        assertEquals("pay 0 pay success", result(3));
        JSONObject order = env.joint.orders.values().stream()
                .filter(o -> o.optString("cpOrderNo").equals("cp2")).findFirst().get();
        assertEquals("6.00", order.getString("amount"));
        assertEquals(uid, order.getString("channelUid"));
        assertEquals("9", order.getString("serverId"));
    }

    @Test
    public void exitGoesThroughTheChannelThenEndsTheGame() throws Exception {
        start();
        login();
        user.submitRoleData(role("r1", "Ann", "3", "login"));
        assertTrue(user.hasExitUI());
        user.exit();
        assertEquals(0, ExitTrap.exitCodeOf(() -> until(() -> false)));
        assertEquals("EXIT", roleType());
        assertTrue(game.isFinishing());
        assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(YMGameAPP.getInstance().isFloatingWindowShowing());
        // The no-SDK exit path must also end with code 0.
        assertEquals(0, ExitTrap.exitCodeOf(user::noSdkExit));
    }

    @Test
    public void exitBeforeAnyRoleStillEndsTheGame() {
        start();
        login();
        user.exit();
        assertEquals(0, ExitTrap.exitCodeOf(() -> until(() -> false)));
        assertTrue(game.isFinishing());
    }

    @Test
    public void theActivitysEventsReachThePlatformPlugin() {
        start();
        assertTrue(YMGameAPP.getInstance().isFloatingWindowShowing());
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertFalse(YMGameAPP.getInstance().isFloatingWindowShowing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void localPushAsksForPermissionSchedulesFiresAndClears() throws Exception {
        NotificationManager nm = (NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        start();
        Localpush push = (Localpush) game.push;
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在“通知”中打开通知权限", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Adds a one-time notify (id 7) and a repeating one (id 8, repeatInterval 3600 seconds).
        // Each becomes an alarm, and their ids are kept in the "aone_alarm_key" preferences.
        push.addNotify(new JSONObject().put("title", "T").put("content", "C").put("interval", "1").put("notifyId", "7"));
        push.addNotify(new JSONObject().put("interval", "1").put("notifyId", "8").put("repeatInterval", "3600"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm once = alarms.getScheduledAlarms().get(0);
        assertEquals(0, once.getIntervalMs());
        // 3600 seconds of repeatInterval shows up as 3600_000 ms.
        assertEquals(3600_000, alarms.getScheduledAlarms().get(1).getIntervalMs());
        SharedPreferences ids = game.getSharedPreferences("aone_alarm_key", Context.MODE_PRIVATE);
        assertTrue(ids.contains("7") && ids.contains("8"));

        shadowOf(nm).setNotificationsEnabled(true);
        // Firing the one-time alarm with notifications enabled posts notification 7 with the given
        // title and text. Its content intent opens AppActivity.
        alarms.fireAlarm(once);
        idle(0);
        Notification shown = shadowOf(nm).getNotification(7);
        assertEquals("T", shadowOf(shown).getContentTitle());
        assertEquals("C", shadowOf(shown).getContentText());
        assertEquals(AppActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Sleeps past the one-time alarm's trigger, so configDeveloperInfo drops the expired id 7
        // but keeps the repeating id 8.
        Thread.sleep(2100);
        push.configDeveloperInfo(new Hashtable<String, String>());
        assertFalse(ids.contains("7"));
        assertTrue(ids.contains("8"));
        // clearAllNotify must cancel every alarm and empty the id store. A notify added and then
        // cleared by id leaves no alarm either.
        push.clearAllNotify();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(ids.getAll().isEmpty());
        push.addNotify(new JSONObject().put("notifyId", "9"));
        push.clearNotify(9);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

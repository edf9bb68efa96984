/*
 * Tests the YM game SDK end to end under Robolectric. Each test gets a fresh YmTestEnv, whose
 * reset clears the SDK's singletons and runs Application.onCreate again, and a Calls recorder that
 * turns every callback into a line read in order with next. Most tests store privacy consent,
 * build YMGameAPP on a new activity and then drive login, pay, role report, logout or exit,
 * comparing the recorded lines and what JointServer stored. Without consent, build must show the
 * privacy dialog and hold back the device id, conversion config and floating window until the
 * player agrees. tearDown stops the server.
 */
package ym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ym.YmTestEnv.activity;
import static testutil.Ui.idle;
import static testutil.Ui.until;
import static testutil.Ui.withText;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.cydator.privacy.PolicyWebDialog;
import com.cydator.privacy.PrivacyDialog;
import com.sum.wmly.WsdkManger;
import com.velsator.gamesdk.GameAPP;
import com.velsator.gamesdk.GameOrderInfo;
import com.velsator.gamesdk.GameRoleBean;
import com.velsator.gamesdk.GameSDKInitializer;
import com.velsator.gamesdk.GameSDKManager;
import com.velsator.gamesdk.YMGameAPP;
import com.velsator.gamesdk.YMGameSdk;
import com.velsator.gamesdk.YMGameSdkConfig;
import com.velsator.gamesdk.adapter.YMVendorType;
import com.velsator.gamesdk.huayou.YMHuaYouSdkManager;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.lifecycle.YMGameSdkLifecycle;
import com.velsator.gamesdk.lifecycle.YMIApplicationDelegate;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.privacy.YMPrivacyManager;
import com.velsator.gamesdk.role.YMRoleInfo;
import com.velsator.gamesdk.util.ChannelUtil;
import com.velsator.gamesdk.util.YMDeviceIdUtil;
import com.velsator.gamesdk.util.YMMetaDataUtil;
import com.velsator.gamesdk.vendors.YMCommonVendorAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testutil.MetaData;

/** The YM game SDK's jobs through YMGameAPP, the HuaYou channel stand-in and the joint stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YmSdkTest {
    /**
     * Rebuilt before each test, so singletons and server settings set by one test never reach the
     * next.
     */
    private YmTestEnv env;
    /**
     * next consumes lines in order, so each test must read answers in the order the SDK gives
     * them.
     */
    private final YmTestEnv.Calls calls = new YmTestEnv.Calls();

    @Before
    public void setUp() throws Exception {
        env = new YmTestEnv();
    }

    @After
    public void tearDown() {
        env.close();
    }

    private static YMGameAPP build(Activity activity) {
        // The calls are chained as a game would make them: with, init, createFloatingWindow, then
        // build.
        return YMGameAPP.with(activity).init(activity).createFloatingWindow(activity).build();
    }

    /** Consent stored, the SDK built and the channel login done; returns the channel uid. */
    private String login(YMGameAPP sdk, Activity activity) {
        // The very next line must be a login success; for "loginSuccess abc" the helper returns
        // "abc".
        sdk.login(activity, calls);
        String line = calls.next();
        assertTrue(line, line.startsWith("loginSuccess "));
        return line.substring("loginSuccess ".length());
    }

    private static YMPayInfo payInfo(String orderId, String payable, String serverId) {
        // Every pay uses role r1; orderId, payable and serverId vary so each refusal below is
        // reached.
        return new YMPayInfo().setOrderId(orderId).setPayable(payable).setServerId(serverId).setRoleId("r1");
    }

    @Test
    public void appStartRegistersLifecycleForwardingAndDefaultConversionConfig() {
        List<String> seen = new ArrayList<>();
        // The delegate is registered after YmTestEnv already ran onCreate, yet seen begins with
        // attachBaseContext and onCreate: registering must replay earlier application events in
        // that order and then forward later ones such as onTrimMemory(5).
        YMGameSdkLifecycle.registerDelegate(new YMIApplicationDelegate() {
            public void onCreate(Application application) { seen.add("onCreate"); }
            public void attachBaseContext(Context base) { seen.add("attachBaseContext"); }
            public void onTerminate() { }
            public void onLowMemory() { }
            public void onTrimMemory(int level) { seen.add("onTrimMemory " + level); }
            public void onConfigurationChanged(Configuration config) { }
        });
        env.app.onTrimMemory(5);
        assertEquals(List.of("attachBaseContext", "onCreate", "onTrimMemory 5"), seen);

        // With consent stored before build, the conversion config must exist at once with launch
        // events, play sessions and OAID enabled and logging off.
        YMPrivacyManager.setAgreed(env.app, true);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        YMGameAPP sdk = build(game.get());
        BDConvertConfig config = BDConvert.INSTANCE.getConfig();
        assertTrue(config.getAutoSendLaunchEvent() && config.getPlaySessionEnable() && config.getEnableOAID());
        assertFalse(config.getEnableLog());
        until(YMHuaYouSdkManager.getInstance()::isInitialized);
        // After the activity is destroyed, login is answered with failure code -2 even though
        // initialization completed before.
        game.destroy();
        sdk.login(game.get(), calls);
        assertEquals("loginFailure -2 华游尚未初始化成功", calls.next());
    }

    @Test
    public void buildWritesSessionMakesAdapterStartsChannelAndWaitsForConsent() {
        // Without consent, the session still comes from meta-data: appId 1001, the server address
        // that pointServersAt wrote, channel "0" and platform android; everything that waits for
        // consent stays empty.
        YMGameAPP sdk = build(activity());
        YMSdkSession session = sdk.getSession();
        assertEquals("1001", session.getAppId());
        assertEquals(env.server.baseUrl(), session.getBaseUrl());
        assertEquals("0", session.getChannelId());
        assertEquals("android", session.getPlatform());
        assertTrue(YMGameSdk.getInstance().getVendorAdapter() instanceof YMCommonVendorAdapter);
        until(YMHuaYouSdkManager.getInstance()::isInitialized);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", session.getDeviceId());
        assertNull(BDConvert.INSTANCE.getConfig());
        assertFalse(sdk.isFloatingWindowShowing());
    }

    @Test
    public void agreeingStoresConsentAndRunsDeferredSteps() {
        YMGameAPP sdk = build(activity());
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        TextView links = withText(root, "点击查看《用户协议》及《隐私政策》");
        // The link text carries two ClickableSpans: the first must open the base URL plus
        // user-agreement, the second the base URL plus privacy-policy.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            PolicyWebDialog page = (PolicyWebDialog) ShadowDialog.getLatestDialog();
            assertEquals(env.server.baseUrl() + (i == 0 ? "user-agreement" : "privacy-policy"),
                    shadowOf(page.webView).getLastLoadedUrl());
            // Each page is closed with its button before the next span is clicked, so the latest
            // dialog is always the page just opened.
            withText(page.getWindow().getDecorView(), "关闭").performClick();
            assertFalse(page.isShowing());
        }

        // Agreeing must dismiss the dialog, store consent and run the held-back steps: the device
        // id equals what YMDeviceIdUtil returns, BDConvert has a config and the floating window
        // shows.
        withText(root, "同意并继续游戏").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(YMPrivacyManager.hasAgreed(env.app));
        assertFalse(sdk.getSession().getDeviceId().isEmpty());
        assertEquals(YMDeviceIdUtil.getDeviceId(env.app), sdk.getSession().getDeviceId());
        assertTrue(BDConvert.INSTANCE.getConfig() != null);
        assertTrue(sdk.isFloatingWindowShowing());
    }

    @Test
    public void exitingConsentFinishesTheGameAndStartsNothing() {
        Activity game = activity();
        YMGameAPP sdk = build(game);
        // Choosing exit must finish the game activity and leave consent unset and every held-back
        // step undone.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出游戏").performClick();
        assertTrue(game.isFinishing());
        assertFalse(YMPrivacyManager.hasAgreed(env.app));
        assertEquals("", sdk.getSession().getDeviceId());
        assertNull(BDConvert.INSTANCE.getConfig());
        assertFalse(sdk.isFloatingWindowShowing());
    }

    @Test
    public void loginAskedBeforeInitEndsReportsUserAndSavesSession() {
        YMPrivacyManager.setAgreed(env.app, true);
        Activity game = activity();
        YMGameAPP sdk = build(game);
        // login is asked right after build, so the helper's wait also covers channel
        // initialization finishing first.
        String uid = login(sdk, game);
        // The joint server keys its users by the channel uid, which the session must also keep as
        // its user id.
        assertTrue(env.joint.users.containsKey(uid));
        assertEquals(uid, sdk.getSession().getUserId());
        assertTrue(sdk.isLoggedIn());
    }

    /** Builds anew after the setup and logs in; returns what the game is told. */
    private String loginAfter(Runnable setup) throws Exception {
        // Resetting before setup returns the singletons, pay answer and login refusal to their
        // defaults, so each case starts clean and only its own setup differs.
        env.reset();
        YMPrivacyManager.setAgreed(env.app, true);
        setup.run();
        Activity game = activity();
        build(game).login(game, calls);
        return calls.next();
    }

    @Test
    public void loginFailuresReachTheGame() throws Exception {
        // The channel's refusal message passes through with -1, a joint_app_secret unlike the
        // server's gives 401, and a missing merchant_code gives -1.
        assertEquals("loginFailure -1 账号已冻结", loginAfter(() -> WsdkManger.refuseLogins("账号已冻结")));
        assertEquals("loginFailure 401 签名错误", loginAfter(() -> MetaData.put(env.app, "joint_app_secret", "other")));
        assertEquals("loginFailure -1 联运后台参数未配置", loginAfter(() -> MetaData.put(env.app, "merchant_code", null)));
    }

    @Test
    public void payGoesThroughPrecheckOrderAndChannel() throws Exception {
        YMPrivacyManager.setAgreed(env.app, true);
        Activity game = activity();
        YMGameAPP sdk = build(game);
        String uid = login(sdk, game);
        // After reset the channel cancels payments, so this test switches it to paid.
        WsdkManger.answerPayWith(WsdkManger.PayAnswer.PAID);
        sdk.pay(game, payInfo("cp1", "6", "1"), calls);
        assertEquals("success cp1", calls.next());
        JSONObject order = env.joint.orders.values().iterator().next();
        assertEquals("cp1", order.getString("cpOrderNo"));
        // The order amount is stored with two decimals: payable "6" becomes "6.00".
        assertEquals("6.00", order.getString("amount"));
        assertEquals(uid, order.getString("channelUid"));
    }

    @Test
    public void payRefusalsReachOnFailureWithTheirCodes() {
        YMPrivacyManager.setAgreed(env.app, true);
        Activity game = activity();
        YMGameAPP sdk = build(game);
        sdk.pay(game, payInfo("cp1", "6", "1"), calls);
        // Before login, pay is refused with -4.
        assertEquals("failure -4 请先完成华游登录", calls.next());
        login(sdk, game);
        sdk.pay(game, payInfo("cp2", "6", "s1"), calls);
        // serverId "s1" is not a number and is refused with -3.
        assertEquals("failure -3 华游 serverId 只能是非零数字", calls.next());
        sdk.pay(game, payInfo("cp3", "500", "1"), calls);
        // 500 exceeds the 100.00 that YmTestEnv prepaid, giving -8.
        assertEquals("failure -8 预付金不足，无法发起支付", calls.next());
        sdk.pay(game, payInfo("cp4", "6", "1"), calls);
        // The default answer from reset cancels, giving -2; switching to FAILED then gives -1.
        assertEquals("failure -2 用户取消支付：支付取消", calls.next());
        WsdkManger.answerPayWith(WsdkManger.PayAnswer.FAILED);
        sdk.pay(game, payInfo("cp5", "6", "1"), calls);
        assertEquals("failure -1 华游支付失败：支付失败", calls.next());
        // cp6 goes to a throwaway recorder and is not awaited, so cp7 arrives while it is still in
        // progress and is refused with -6.
        sdk.pay(game, payInfo("cp6", "6", "1"), new YmTestEnv.Calls());
        sdk.pay(game, payInfo("cp7", "6", "1"), calls);
        assertEquals("failure -6 支付正在处理中，请勿重复提交", calls.next());
    }

    @Test
    public void payWithoutChannelKeyIsRefused() {
        // Wsdk_Key is removed before build; login still succeeds, but pay is refused with -3.
        MetaData.put(env.app, "Wsdk_Key", null);
        YMPrivacyManager.setAgreed(env.app, true);
        Activity game = activity();
        YMGameAPP sdk = build(game);
        login(sdk, game);
        sdk.pay(game, payInfo("cp1", "6", "1"), calls);
        assertEquals("failure -3 缺少华游支付签名参数 Wsdk_Key", calls.next());
    }

    @Test
    public void roleReportGoesToJointServerAndLoginCallback() throws Exception {
        YMPrivacyManager.setAgreed(env.app, true);
        Activity game = activity();
        YMGameAPP sdk = build(game);
        String uid = login(sdk, game);
        sdk.reportRole(new YMRoleInfo().setRoleId("r1").setServerId("0"));
        // serverId "0" is refused through onDataUploadFailure with -3, the same rule that pay
        // applies.
        assertEquals("uploadFailure -3 华游 serverId 只能是非零数字", calls.next());
        sdk.reportRole(new YMRoleInfo().setRoleId("r1").setServerId("7").setRoleLevel("12"));
        // The success message is JSON with cpRoleId and serverId; the joint server stores roles
        // under uid + "/" + roleId and keeps the level "12" as the number 12.
        assertEquals("uploadSuccess {\"cpRoleId\":\"r1\",\"serverId\":\"7\"}", calls.next());
        assertEquals(12, env.joint.roles.get(uid + "/r1").getInt("roleLevel"));
    }

    @Test
    public void logoutClearsLoginAndChangeAccountLogsInAgain() {
        YMPrivacyManager.setAgreed(env.app, true);
        Activity game = activity();
        YMGameAPP sdk = build(game);
        login(sdk, game);
        String firstToken = sdk.getSession().getToken();
        sdk.logout();
        // logout finishes asynchronously, so the test waits on isLoggedIn before checking that pay
        // is refused with -4.
        until(() -> !sdk.isLoggedIn());
        sdk.pay(game, payInfo("cp1", "6", "1"), calls);
        assertEquals("failure -4 请先完成华游登录", calls.next());
        sdk.changeAccount();
        // changeAccount takes no callback, yet its result appears on calls, the recorder given at
        // first login; the new login must bring a new token.
        assertTrue(calls.next().startsWith("loginSuccess "));
        assertNotEquals(firstToken, sdk.getSession().getToken());
        assertTrue(sdk.isLoggedIn());
    }

    @Test
    public void exitGoesThroughVendorAdapterAndBackPressToChannelExit() {
        YMPrivacyManager.setAgreed(env.app, true);
        Activity game = activity();
        YMGameAPP sdk = build(game);
        until(YMHuaYouSdkManager.getInstance()::isInitialized);
        sdk.exit(calls);
        // exit through the common vendor adapter answers "common_exit_ok".
        assertEquals("success common_exit_ok", calls.next());
        GameSDKManager.getInstance().onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("确定退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A back press must only show the confirm dialog; the game finishes after the positive
        // button and idle(0), which runs what the click posted.
        assertFalse(game.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(game.isFinishing());
    }

    @Test
    public void eachVendorAdapterAnswersLoginPayAndExit() {
        for (YMVendorType type : YMVendorType.values()) {
            // Each vendor type is inited with appId 1001 and an empty second argument; for a
            // vendor named x the lines must be "success x_login_ok", "success x_pay_ok:o1" and
            // "success x_exit_ok".
            YMGameSdk.init(env.app, new YMGameSdkConfig("1001", "", type));
            YmTestEnv.Calls answers = new YmTestEnv.Calls();
            YMGameSdk.getInstance().login(answers);
            YMGameSdk.getInstance().pay("o1", 6, answers);
            YMGameSdk.getInstance().exit(answers);
            String vendor = type.getName();
            assertEquals(List.of("success " + vendor + "_login_ok", "success " + vendor + "_pay_ok:o1",
                    "success " + vendor + "_exit_ok"), answers.lines);
        }
    }

    @Test
    public void legacyFacadeLogsInReportsRoleAndPaysWithTheBoundActivity() throws Exception {
        YMPrivacyManager.setAgreed(env.app, true);
        Activity game = activity();
        GameSDKInitializer initializer = GameAPP.with(game).init(game).build();
        initializer.showLogin(game, calls);
        String uid = calls.next().substring("loginSuccess ".length());
        GameRoleBean role = new GameRoleBean().setRoleId("r9").setRoleName("hero").setServerId("2");
        // SdkUploadGameRoleInfo and SdkShowHalfScreenPayment get no activity here (null for pay),
        // so they must use the one bound through GameAPP.init.
        GameSDKManager.getInstance().SdkUploadGameRoleInfo(role);
        assertTrue(calls.next().startsWith("uploadSuccess "));
        assertTrue(env.joint.roles.containsKey(uid + "/r9"));
        WsdkManger.answerPayWith(WsdkManger.PayAnswer.PAID);
        GameSDKManager.getInstance().SdkShowHalfScreenPayment(null, new GameOrderInfo().setOrderID("cp9").setPayable("3"));
        // The pay result is not awaited, so the test waits until the order reaches the joint
        // server; its serverId "2" comes from the reported role, since GameOrderInfo sets none.
        until(() -> !env.joint.orders.isEmpty());
        JSONObject order = env.joint.orders.values().iterator().next();
        assertEquals("cp9", order.getString("cpOrderNo"));
        assertEquals("2", order.getString("serverId"));
    }

    @Test
    public void deviceIdWaitsForConsentAndChannelAndMetaDataAreRead() {
        // The device id stays empty before consent and is the same on each later call.
        assertEquals("", YMDeviceIdUtil.getDeviceId(env.app));
        YMPrivacyManager.setAgreed(env.app, true);
        String id = YMDeviceIdUtil.getDeviceId(env.app);
        assertFalse(id.isEmpty());
        assertEquals(id, YMDeviceIdUtil.getDeviceId(env.app));

        // With no channel meta-data, the channel is empty, the hume channel null and the channel
        // id "0"; " 77 " is trimmed to "77".
        assertEquals("", ChannelUtil.getChannel(env.app));
        assertNull(ChannelUtil.getHumeChannel(env.app));
        assertEquals("0", ChannelUtil.getChannelId(env.app));
        MetaData.put(env.app, "gamesdk_channel_id", " 77 ");
        assertEquals("77", ChannelUtil.getChannelId(env.app));

        assertEquals(env.server.baseUrl(), YMMetaDataUtil.readBaseUrl(env.app));
        assertEquals("1001", YMMetaDataUtil.readAppId(env.app));
        // A blank AppID falls back to gamesdk_app_id: " " yields "2002".
        MetaData.put(env.app, "AppID", " ");
        MetaData.put(env.app, "gamesdk_app_id", "2002");
        assertEquals("2002", YMMetaDataUtil.readAppId(env.app));
    }
}

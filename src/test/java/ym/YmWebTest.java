/*
 * Drives the YM SDK's web login, web pay, role report, float ball and conversion reports under
 * Robolectric against a local own server. Each test gets a fresh YmTestEnv, whose server carries
 * the OwnServer routes for app id 1001, then builds AppActivity and the SDK through start or
 * through the legacy GameAPP facade. The tests act as the web pages would, by calling the
 * JavaScript bridges registered on each WebView or by feeding URLs to its WebViewClient. Results
 * are read from calls, where each callback becomes one line of its name and arguments that next
 * takes in order, and from ConvertReportHelper.events. Private SDK classes and fields are reached
 * by reflection.
 */
package ym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.idle;
import static testutil.Ui.until;
import static testutil.Ui.withText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.cydator.login.LoginDialog;
import com.cydator.pay.PaymentOverlay;
import com.velsator.gamesdk.GameAPP;
import com.velsator.gamesdk.GameSDKInitializer;
import com.velsator.gamesdk.YMGameAPP;
import com.velsator.gamesdk.YMGameSdk;
import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.YMMCallback;
import com.velsator.gamesdk.floating.YMFloatingWindowManager;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.privacy.YMPrivacyManager;
import com.velsator.gamesdk.role.YMRoleInfo;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import server.OwnServer;
import testutil.MetaData;

/** The YM SDK's own-server stack: web login, web pay with status polling, role report, float ball theme, conversion events. */
@RunWith(RobolectricTestRunner.class)
public class YmWebTest {
    private YmTestEnv env;
    /**
     * Serves app id 1001 only, so the float ball test that switches the manifest AppID to 2002
     * gets no theme from it.
     */
    private final OwnServer own = new OwnServer("1001");
    /**
     * One collector is handed to every login and pay call, so next reads the callbacks in the
     * order they arrived.
     */
    private final YmTestEnv.Calls calls = new YmTestEnv.Calls();
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        env = new YmTestEnv();
        // Routes are added again each time because setUp builds a new YmTestEnv, and with it a new
        // server, for every test.
        own.register(env.server);
    }

    @After
    public void tearDown() {
        env.close();
    }

    /** The game started and the SDK built, with consent stored or not. */
    private YMGameSdk start(boolean agreed) {
        // Consent is stored before the activity is built so the SDK sees it at build time;
        // start(false) leaves the consent dialog up, which the last test relies on.
        YMPrivacyManager.setAgreed(env.app, agreed);
        game = Robolectric.buildActivity(AppActivity.class).setup();
        YMGameAPP.with(game.get()).init(game.get()).build();
        return YMGameSdk.getInstance();
    }

    private static LoginDialog.JsBridge loginPage() {
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        // The login dialog registers one bridge under two names; this helper takes the AndroidSDK
        // one, which the first test shows is the same object as Android.
        return (LoginDialog.JsBridge) shadowOf(dialog.webView).getJavascriptInterface("AndroidSDK");
    }

    /** Web login through the page's bridge with a guest the server signed up; returns it. */
    private String[] login() {
        YMGameSdk.getInstance().login(game.get(), calls);
        String[] guest = own.signUp();
        // signUp gives the guest's user id, token and username in that order, as the session check
        // in the first test shows; the last argument "1" makes the SDK report a register event
        // rather than a login event.
        loginPage().loginSuccess(guest[0], guest[1], guest[2], "1");
        assertEquals("loginSuccess " + guest[0], calls.next());
        return guest;
    }

    private PaymentOverlay payOverlay() {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // The overlay is added as the last child of the content view, so any other last child
        // means no payment is open and null is returned.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof PaymentOverlay ? (PaymentOverlay) last : null;
    }

    /** Opens the pay page for an order; returns the page's bridge. */
    private PaymentOverlay.JsBridge pay(String orderId, String payable) {
        YMGameSdk.getInstance().pay(game.get(), new YMPayInfo().setOrderId(orderId).setPayable(payable)
                .setItemName("钻石").setRoleId("r1"), calls);
        // The pay page's bridge is named Android, unlike the login page's AndroidSDK.
        return (PaymentOverlay.JsBridge) shadowOf(payOverlay().webView).getJavascriptInterface("Android");
    }

    @Test
    public void webLoginHandsThePageItsConfigAndEndsInSessionCallbackAndRegisterEvent() {
        YMGameSdk sdk = start(true);
        sdk.login(game.get(), calls);
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowWebView page = shadowOf(dialog.webView);
        // The login page is the base URL itself, with no path added.
        assertEquals(env.server.baseUrl(), page.getLastLoadedUrl());
        // Both names resolve to one bridge object, so a page calling either name reaches the same
        // handlers.
        assertSame(page.getJavascriptInterface("Android"), page.getJavascriptInterface("AndroidSDK"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, dialog.webView.getSettings().getMixedContentMode());
        // The SDK_CONFIG script is evaluated only after the main looper has run a while, hence the
        // 100 ms idle; app_id matches the registered 1001 and device_id is the session's own.
        idle(100);
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("window.SDK_CONFIG={app_id:'1001',"
                + "channel_id:'0',platform:'0',device_id:'" + YMSdkSession.getInstance(env.app).getDeviceId() + "'}"));

        String[] guest = own.signUp();
        loginPage().loginSuccess(guest[0], guest[1], guest[2], "1");
        assertEquals("loginSuccess " + guest[0], calls.next());
        // A successful bridge login closes the dialog and stores id, token and username in the
        // session.
        assertFalse(dialog.isShowing());
        YMSdkSession session = YMSdkSession.getInstance(env.app);
        assertEquals(List.of(guest[0], guest[1], guest[2]), List.of(session.getUserId(), session.getToken(), session.getUsername()));
        // With the flag "1" the conversion report is a register event with method active_register,
        // not a login event.
        assertEquals(List.of(List.of("register", "active_register", true)), ConvertReportHelper.events);
    }

    @Test
    public void webLoginResultUrlsAndBridgeCallsEndTheDialog() {
        YMGameSdk sdk = start(true);
        // Pairs of a result URL path and the callback line it must give: error_msg is
        // percent-decoded, and a non-numeric error_code becomes -1 with the default message 登录失败.
        String[] lines = {
                "login_success?user_id=u1&token=t1&username=ann", "loginSuccess u1",
                "login_failure?error_code=5&error_msg=%E5%B0%81%E5%8F%B7", "loginFailure 5 封号",
                "login_failure?error_code=x", "loginFailure -1 登录失败",
                "login_cancel", "loginCancel"};
        for (int i = 0; i < lines.length; i += 2) {
            sdk.login(game.get(), calls);
            LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
            ShadowWebView page = shadowOf(dialog.webView);
            // Each round opens a new dialog; an unrelated page and a login_success URL without a
            // token both load normally, so only a complete result URL ends the login.
            assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, env.server.baseUrl() + "help"));
            assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, env.server.baseUrl() + "login_success?user_id=u1"));
            assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, env.server.baseUrl() + lines[i]));
            assertEquals(lines[i + 1], calls.next());
            assertFalse(dialog.isShowing());
        }
        // The username comes from the first pair's URL, so URL logins store it too.
        assertEquals("ann", YMSdkSession.getInstance(env.app).getUsername());

        sdk.login(game.get(), calls);
        LoginDialog.JsBridge bridge = loginPage();
        bridge.loginSuccess("u2", "t2");
        // This cancel reaches a dialog that already ended with success, so it gives no callback
        // and only three lines follow.
        bridge.loginCancel();
        sdk.login(game.get(), calls);
        loginPage().loginSuccess("u3", "t3", "0");
        sdk.login(game.get(), calls);
        loginPage().loginFailure("7", "网络错误");
        assertEquals(List.of("loginSuccess u2", "loginSuccess u3", "loginFailure 7 网络错误"),
                List.of(calls.next(), calls.next(), calls.next()));
        assertEquals("", YMSdkSession.getInstance(env.app).getUsername());
        // Only the two bridge successes give conversion events, each a plain login; the URL logins
        // in the loop report none.
        assertEquals(List.of(List.of("login", "login", true), List.of("login", "login", true)), ConvertReportHelper.events);
    }

    @Test
    public void webLoginFailsWithoutAppIdOrWithABadBaseUrl() throws Exception {
        // Each case is a meta-data key, the value to put, and the failure expected; the ftp case
        // shows that a base URL present with that scheme is still refused, with -4.
        String[][] cases = {{"AppID", null, "loginFailure -2 未在 AndroidManifest.xml 中配置 AppID"},
                {"base_url", null, "loginFailure -3 未在 AndroidManifest.xml 中配置 base_url"},
                {"base_url", "ftp://localhost/game/", "loginFailure -4 登录地址无效"}};
        for (String[] c : cases) {
            env.reset();
            // The session preferences are cleared because the SDK keeps base_url there, as
            // webPayFailsWithItsCodes shows; a stored copy would hide the missing manifest value.
            env.app.getSharedPreferences("gamesdk_session", 0).edit().clear().commit();
            MetaData.put(env.app, c[0], c[1]);
            start(true).login(game.get(), calls);
            assertEquals(c[2], calls.next());
            Object dialog = ShadowDialog.getLatestDialog();
            // Either no login dialog was made or the last one is not showing.
            assertTrue(!(dialog instanceof LoginDialog) || !((LoginDialog) dialog).isShowing());
            // The value is put back so the next case changes only its own key.
            MetaData.put(env.app, c[0], c[0].equals("AppID") ? "1001" : env.server.baseUrl());
        }
    }

    @Test
    public void webPayPageSuccessEndsThePaymentAndReportsThePurchaseFromTheSuccessData() {
        start(true);
        login();
        PaymentOverlay.JsBridge page = pay("cp1", "6");
        android.webkit.WebView web = payOverlay().webView;
        // The pay page is a hash route under the base URL.
        assertEquals(env.server.baseUrl() + "#/pages/pay/pay", shadowOf(web).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        page.paymentSuccess("{\"orderId\":\"cp1\",\"amount\":\"30\"}");
        // The page's success data reaches the callback unchanged.
        assertEquals("success {\"orderId\":\"cp1\",\"amount\":\"30\"}", calls.next());
        assertNull(payOverlay());
        // The overlay leaves the view tree at once, but its WebView is destroyed only after a
        // delay, hence the 300 ms idle.
        idle(300);
        assertTrue(shadowOf(web).wasDestroyCalled());
        // Index 1 because login added the register event first; the amount 30 comes from the
        // page's data, not from the order's payable of 6, which the wallet path reports instead.
        assertEquals(List.of("purchase", "gift", "钻石", "cp1", 1, "in_app_pay", "¥", true, 30), ConvertReportHelper.events.get(1));
    }

    @Test
    public void webPayHandsThePageItsConfigAndEndsOnTapOutsideFailureOrClose() throws Exception {
        start(true);
        String token = login()[1];
        pay("cp1", "6");
        PaymentOverlay overlay = payOverlay();
        idle(100);
        // The pay config carries the session token and the order fields; itemId was never set, so
        // it appears as an empty string.
        assertTrue(shadowOf(overlay.webView).getLastEvaluatedJavascript().contains("window.SDK_CONFIG={token:'" + token
                + "',orderId:'cp1',itemId:'',itemName:'钻石',payable:'6',roleId:'r1',"));
        ((ViewGroup) overlay.getChildAt(1)).getChildAt(1).performClick();
        // Clicking the second child of the overlay's second child ends the payment as closed by
        // the user, code -10, and removes the overlay.
        assertEquals("failure -10 用户关闭支付", calls.next());
        assertNull(payOverlay());

        pay("cp2", "6").paymentFailed("5", "余额不足");
        // A one-argument failure takes code -1 with its text as the message.
        pay("cp3", "6").paymentFailed("超时");
        pay("cp4", "6").closePayment();
        assertEquals(List.of("failure 5 余额不足", "failure -1 超时"), List.of(calls.next(), calls.next()));
        // closePayment ends as a success, not a failure, carrying the order's own id and payable
        // as JSON.
        JSONObject closed = new JSONObject(calls.next().substring("success ".length()));
        assertEquals(List.of("cp4", "6"), List.of(closed.getString("orderId"), closed.getString("payable")));
        assertNull(payOverlay());
    }

    @Test
    public void webPayUrlsWaitForThePageOpenWalletsAndFallBackToAlipayWeb() {
        start(true);
        login();
        PaymentOverlay.JsBridge page = pay("cp1", "6");
        PaymentOverlay overlay = payOverlay();
        android.webkit.WebViewClient client = shadowOf(overlay.webView).getWebViewClient();
        // Result URLs are swallowed without a callback; the outcome waits for the page's bridge,
        // as the final check of calls shows.
        for (String url : new String[] {"payment_success?data=x", "pay_failure?error_code=3", "pay_cancel"}) {
            assertTrue(client.shouldOverrideUrlLoading(overlay.webView, env.server.baseUrl() + url));
        }
        // Any other page under the base URL loads in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(overlay.webView, env.server.baseUrl() + "cashier"));
        // A weixin: URL goes to the system as an ACTION_VIEW intent while the overlay stays open.
        assertTrue(client.shouldOverrideUrlLoading(overlay.webView, "weixin://wap/pay?prepayid=p1"));
        Intent wallet = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_VIEW, "weixin://wap/pay?prepayid=p1"), List.of(wallet.getAction(), wallet.getDataString()));
        assertSame(overlay, payOverlay());

        // From here Robolectric refuses to start activities that nothing resolves, so the alipays:
        // URL finds no wallet and the overlay loads Alipay's web page instead.
        shadowOf(env.app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(overlay.webView, "alipays://platformapi/startapp?appId=1"));
        assertTrue(shadowOf(overlay.webView).getLastLoadedUrl().startsWith("https://ds.alipay.com/?from=mobilecodec&scheme=alipays"));
        // After a wallet handoff neither success nor failure from the page ends the payment: calls
        // still hold only the login line and the overlay stays.
        page.paymentSuccess("{}");
        page.paymentFailed("x");
        idle(0);
        assertEquals(List.of("loginSuccess " + YMSdkSession.getInstance(env.app).getUserId()), calls.lines);
        assertSame(overlay, payOverlay());
    }

    @Test
    public void webPayBackFromTheWalletAsksPayStatusAndFinishesOnlyWhenPaid() throws Exception {
        start(true);
        login();
        PaymentOverlay.JsBridge page = pay("cp1", "6");
        PaymentOverlay overlay = payOverlay();
        // watchPayStatus arms a status check that runs when the game window regains focus, as on
        // returning from a wallet.
        page.watchPayStatus("cp1");
        game.pause().windowFocusChanged(false);
        game.resume().windowFocusChanged(true);
        // The order is still unpaid, so the check ends and the overlay stays open.
        until(() -> !overlay.statusChecking);
        assertSame(overlay, payOverlay());

        own.markPaid("cp1");
        // Once the server marks the order paid, the next focus return finishes the payment with
        // the order's id and payable.
        game.windowFocusChanged(false).windowFocusChanged(true);
        JSONObject paid = new JSONObject(calls.next().substring("success ".length()));
        assertEquals(List.of("cp1", "6"), List.of(paid.getString("orderId"), paid.getString("payable")));
        assertNull(payOverlay());
        // Without page data the purchase amount is the payable, 6.
        assertEquals(List.of("purchase", "gift", "钻石", "cp1", 1, "in_app_pay", "¥", true, 6), ConvertReportHelper.events.get(1));
    }

    @Test
    public void payStatusPollingKeepsThePaymentOpenWithoutTokenAndEndsOnceWhenClosedMeanwhile() throws Exception {
        start(true);
        login();
        own.markPaid("cp1");
        pay("cp1", "6").watchPayStatus("cp1");
        PaymentOverlay overlay = payOverlay();
        // Calling the overlay's focus hook directly starts the check at once, so statusChecking is
        // already true before any server answer.
        overlay.onWindowFocusChanged(true);
        assertTrue(overlay.statusChecking);
        ((ViewGroup) overlay.getChildAt(1)).getChildAt(1).performClick();
        // The user closes while the paid check is in flight; its later paid answer adds nothing,
        // so the only line after the login is the -10 close.
        until(() -> !overlay.statusChecking);
        assertEquals(List.of("failure -10 用户关闭支付"), calls.lines.subList(1, calls.lines.size()));

        pay("cp1", "6").watchPayStatus("cp1");
        PaymentOverlay again = payOverlay();
        // A token the server never issued gets no paid answer and an empty token gets none either;
        // in both cases the overlay stays and no callback arrives.
        YMSdkSession.getInstance(env.app).setToken("t-unknown");
        game.windowFocusChanged(false).windowFocusChanged(true);
        until(() -> !again.statusChecking);
        YMSdkSession.getInstance(env.app).setToken("");
        game.windowFocusChanged(false).windowFocusChanged(true);
        until(() -> !again.statusChecking);
        assertSame(again, payOverlay());
        assertEquals(2, calls.lines.size());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the field must be
        // declared there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The SDK's own login dialog (YMLoginWebDialog), shown. */
    private Dialog ymLoginDialog() throws Exception {
        // The constructor is not public, so it is reached by reflection, with calls serving as the
        // YMMCallback.
        Constructor<?> make = Class.forName("com.velsator.gamesdk.login.YMLoginWebDialog")
                .getDeclaredConstructor(Activity.class, YMMCallback.class);
        make.setAccessible(true);
        Dialog dialog = (Dialog) make.newInstance(game.get(), calls);
        dialog.show();
        return dialog;
    }

    @Test
    public void ymLoginDialogReportsACancelAndTakesSuccessUrlsOnlyFromTheLoginPage() throws Exception {
        start(true);
        ymLoginDialog().cancel();
        // The cancel callback is posted, so it appears only after the looper idles.
        idle(0);
        assertEquals(List.of("loginCancel"), calls.lines);

        WebView web = (WebView) field(ymLoginDialog(), "mWebView");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With the WebView on another host, a login_success URL from that host is not taken.
        web.loadUrl("https://example.com/help");
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/login_success?user_id=u9&token=t9"));
        // Once the base URL is loaded, the same kind of URL ends the login.
        web.loadUrl(env.server.baseUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, env.server.baseUrl() + "login_success?user_id=u1&token=t1"));
        assertEquals(List.of("loginCancel", "loginSuccess u1"), calls.lines);
    }

    /** The SDK's own pay overlay (YMPayWebOverlay) for an order, its page loaded. */
    private ViewGroup ymPayOverlay(String orderId) throws Exception {
        // show takes only the activity, so the order and callback go into YMPayCallbackHolder
        // first.
        Method set = Class.forName("com.velsator.gamesdk.pay.YMPayCallbackHolder")
                .getDeclaredMethod("set", YMPayInfo.class, YMGameSdkCallback.class);
        set.setAccessible(true);
        set.invoke(null, new YMPayInfo().setOrderId(orderId).setPayable("6"), calls);
        Method show = Class.forName("com.velsator.gamesdk.pay.YMPayWebOverlay").getDeclaredMethod("show", Activity.class);
        show.setAccessible(true);
        show.invoke(null, game.get());
        ViewGroup content = game.get().findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView web = (WebView) field(overlay, "webView");
        // The page-start hook is called by hand to put the overlay in its page-loaded state.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        return overlay;
    }

    @Test
    public void ymPayOverlayReportsATapOutsideAndEndsOnTheMainThreadForABridgeCall() throws Exception {
        start(true);
        ((ViewGroup) ymPayOverlay("cp1").getChildAt(1)).getChildAt(1).performClick();
        idle(0);
        assertEquals(List.of("failure -10 用户关闭支付"), calls.lines);

        ViewGroup overlay = ymPayOverlay("cp2");
        WebView web = (WebView) field(overlay, "webView");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method failed = bridge.getClass().getMethod("paymentFailed", String.class, String.class);
        // The bridge's class may not be public, so its public method still needs setAccessible
        // before invoke.
        failed.setAccessible(true);
        Throwable[] thrown = new Throwable[1];
        // Pending main-thread work is drained first, so the later idle runs only what the bridge
        // call posted.
        idle(0);
        // JavaScript bridge calls arrive off the main thread; calling from a new thread checks
        // that the overlay moves its work to the main thread without throwing.
        Thread bridgeThread = new Thread(() -> {
            try {
                failed.invoke(bridge, "5", "余额不足");
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        idle(0);
        assertNull(thrown[0]);
        assertEquals(List.of("failure -10 用户关闭支付", "failure 5 余额不足"), calls.lines);
        // The overlay is gone from the view tree after the failure.
        assertNull(overlay.getParent());
    }

    @Test
    public void webPayFailsWithItsCodes() {
        YMGameSdk sdk = start(true);
        // None of these three calls is logged in, yet only the first gives -3, so a null activity
        // (-1) and a null order (-2) are checked before the login.
        sdk.pay(game.get(), new YMPayInfo().setOrderId("cp1").setPayable("6"), calls);
        sdk.pay(game.get(), null, calls);
        sdk.pay(null, new YMPayInfo(), calls);
        assertEquals(List.of("failure -3 请先登录后再支付", "failure -2 支付参数为空", "failure -1 Activity 为空"),
                List.of(calls.next(), calls.next(), calls.next()));
        login();
        // Only the session preference is removed while the manifest still holds base_url, so pay
        // reads the stored value and fails with -4 without opening an overlay.
        env.app.getSharedPreferences("gamesdk_session", 0).edit().remove("base_url").commit();
        sdk.pay(game.get(), new YMPayInfo().setOrderId("cp1").setPayable("6"), calls);
        assertEquals("failure -4 未在 AndroidManifest.xml 中配置 base_url", calls.next());
        assertNull(payOverlay());
    }

    @Test
    public void roleReportPostsToTheOwnServerWithTheTokenAndIsSkippedWithoutOne() throws Exception {
        YMGameSdk sdk = start(true);
        // Reported before login, so there is no token and r0 never reaches the server.
        sdk.reportRole(new YMRoleInfo().setRoleId("r0").setServerId("1"));
        String[] guest = login();
        sdk.reportRole(new YMRoleInfo().setRoleId("r1").setServerId("s1").setRoleName("英雄").setRoleLevel("12"));
        // Roles are posted in the background and stored by the server under user id and role id.
        until(() -> own.roles.containsKey(guest[0] + "/r1"));
        JSONObject role = own.roles.get(guest[0] + "/r1");
        assertEquals(List.of(guest[0], "s1", "英雄", "12"), List.of(role.getString("smallId"), role.getString("serverId"),
                role.getString("roleName"), role.getString("roleLevel")));
        // Only r1 arrived, confirming that the report made before login was skipped.
        assertEquals(1, own.roles.size());
    }

    private static YMFloatingWindowManager ball(YMGameAPP app) throws Exception {
        Field field = YMGameAPP.class.getDeclaredField("mFloatingWindowManager");
        field.setAccessible(true);
        return (YMFloatingWindowManager) field.get(app);
    }

    /** Builds through the legacy facade with the float ball and waits for its theme. */
    private YMFloatingWindowManager ballAfterTheme(GameSDKInitializer[] initializer) throws Exception {
        YMPrivacyManager.setAgreed(env.app, true);
        game = Robolectric.buildActivity(AppActivity.class).setup();
        // The legacy build returns a GameSDKInitializer, handed back through the one-element array
        // while the method returns the ball.
        initializer[0] = GameAPP.with(game.get()).init(game.get()).createFloatingWindow(game.get()).build();
        YMFloatingWindowManager ball = ball(initializer[0].getYmGameAPP());
        // The theme is fetched in the background; mThemeLoading goes false once it has been
        // applied or has failed.
        until(() -> !ball.mThemeLoading);
        return ball;
    }

    private static TextView badge(YMFloatingWindowManager ball) {
        // The badge is the second child of the icon's parent view.
        return (TextView) ((ViewGroup) ball.mFloatingIconView.getParent()).getChildAt(1);
    }

    @Test
    public void floatBallTakesItsServerThemeAndShowsHidesAndGoes() throws Exception {
        GameSDKInitializer[] sdk = new GameSDKInitializer[1];
        YMFloatingWindowManager ball = ballAfterTheme(sdk);
        BitmapDrawable icon = (BitmapDrawable) ball.mFloatingIconView.getDrawable();
        // The 48-pixel bitmap comes from the server theme; a failed theme leaves a
        // GradientDrawable instead.
        assertEquals(48, icon.getBitmap().getWidth());
        TextView badge = badge(ball);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("福利", badge.getText().toString());
        assertEquals(0xFFFFFFFF, badge.getCurrentTextColor());
        assertEquals(0xFFE53935, ((ColorDrawable) badge.getBackground()).getColor());
        YMGameAPP app = sdk[0].getYmGameAPP();
        sdk[0].hideFloatingWindow();
        assertFalse(app.isFloatingWindowShowing());
        sdk[0].showFloatingWindow();
        assertTrue(app.isFloatingWindowShowing());
        sdk[0].destroyFloatingWindow();
        assertFalse(app.isFloatingWindowShowing());
        // Destroying drops the icon view, not only its visibility.
        assertNull(ball.mFloatingIconView);
    }

    @Test
    public void floatBallBadgeHidesWhenDisabledAndAFailedThemeKeepsTheIcon() throws Exception {
        // The server theme disables the badge, so it stays hidden while the icon still loads.
        own.badge(false);
        YMFloatingWindowManager ball = ballAfterTheme(new GameSDKInitializer[1]);
        assertTrue(ball.mFloatingIconView.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, badge(ball).getVisibility());

        env.reset();
        own.badge(true);
        // The server serves only app 1001, so app 2002's theme fails: the icon keeps its drawn
        // GradientDrawable and the badge stays hidden even though badges are enabled.
        MetaData.put(env.app, "AppID", "2002");
        ball = ballAfterTheme(new GameSDKInitializer[1]);
        assertTrue(ball.mFloatingIconView.getDrawable() instanceof GradientDrawable);
        assertEquals(View.GONE, badge(ball).getVisibility());
    }

    @Test
    public void conversionEventsWaitForConsent() {
        start(false);
        // The consent dialog is the latest one right after start(false); its view is kept because
        // login opens a newer dialog.
        View consent = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        login();
        // The login before consent is not reported, and it is not reported after consent either.
        assertTrue(ConvertReportHelper.events.isEmpty());
        withText(consent, "同意并继续游戏").performClick();
        YMGameSdk.getInstance().login(game.get(), calls);
        // The two-argument login after consent gives a single login event.
        loginPage().loginSuccess("u1", "t1");
        calls.next();
        assertEquals(List.of(List.of("login", "login", true)), ConvertReportHelper.events);
    }
}

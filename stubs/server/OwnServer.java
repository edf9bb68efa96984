/*
 * Serves the game's login and pay page, theme config and icon, order pay status and role report
 * once register adds them to a StubServer. Each load of "/" signs up a new guest and stores its
 * token in tokens. The pay-status and role-report endpoints accept only an Authorization header
 * that is a key in tokens. An order reads as paid only after markPaid, and badge sets the
 * badgeEnable value the theme config answers with.
 */
package server;

import static server.StubServer.reply;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's own server at the manifest's base_url (the game's server, which can't be
 * had here): the login and pay page (one hash-routed page whose script calls the SDK's bridges; each
 * load signs up a new guest account), the float ball theme and its icon, the order status (a billing
 * answer: unpaid unless a test's own call marks the order paid), the role report (checks the
 * Authorization token) and the two policy pages.
 */
public final class OwnServer {
    private final String appId;
    private final AtomicLong userSeq = new AtomicLong();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private volatile boolean badgeEnable = true;
    /** Tokens the login page has issued: token → user id. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Reported roles by "userId/roleId". */
    public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();

    public OwnServer(String appId) {
        this.appId = appId;
    }

    /** Signs up a guest as the login page does: {user id, token, username}. */
    public String[] signUp() {
        String userId = String.valueOf(100000 + userSeq.incrementAndGet());
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return new String[] {userId, token, "guest" + userId};
    }

    /** Marks an order paid; only a test's own call does this. */
    public OwnServer markPaid(String orderNo) {
        paidOrders.add(orderNo);
        return this;
    }

    /** Whether the theme shows the float ball's badge. */
    public OwnServer badge(boolean enable) {
        badgeEnable = enable;
        return this;
    }

    public StubServer register(StubServer server) {
        return server
                .on("/", request -> html(page(signUp())))
                .on("/user-agreement", request -> html("<h3>用户协议</h3><p>本游戏的用户协议。</p>"))
                .on("/privacy-policy", request -> html("<h3>隐私政策</h3><p>本游戏如何收集和使用你的信息。</p>"))
                .on("/sdk-theme/config", request -> !appId.equals(StubServer.form(request.query).get("appId"))
                        ? reply(404, "应用不存在", JSONObject.NULL)
                        : reply(0, "success", new JSONObject()
                                .put("floatBallFileVo", new JSONObject().put("url", "sdk-theme/icon.png"))
                                .put("badgeEnable", String.valueOf(badgeEnable)).put("badgeText", "福利")
                                .put("badgeColor", "#FFFFFF").put("badgeBackgroundColor", "#E53935")))
                .on("/sdk-theme/icon.png", request -> new StubServer.Response(200, "image/png", ICON))
                .on("/game-order/pay-status", request -> {
                    Map<String, String> query = StubServer.form(request.query);
                    return !tokens.containsKey(String.valueOf(request.header("Authorization")))
                            ? reply(401, "登录已失效", JSONObject.NULL)
                            : reply(0, "success", paidOrders.contains(query.get("orderNo")));
                })
                .on("/app/create/role", request -> {
                    String userId = tokens.get(String.valueOf(request.header("Authorization")));
                    if (userId == null) {
                        return reply(401, "登录已失效", JSONObject.NULL);
                    }
                    JSONObject role = new JSONObject(request.body);
                    roles.put(userId + "/" + role.getString("roleId"), role);
                    return reply(0, "success", JSONObject.NULL);
                });
    }

    /** The login page, and the pay page under #/pages/pay/pay, holding the guest it signed up. */
    private static String page(String[] guest) {
        return "<h3 id=\"title\">游客账号 " + guest[2] + "</h3><div id=\"login\">"
                + "<button onclick=\"sdk().loginSuccess('" + guest[0] + "','" + guest[1] + "','" + guest[2]
                + "','1')\">进入游戏</button> <button onclick=\"sdk().loginCancel()\">取消</button></div>"
                + "<div id=\"pay\"><button onclick=\"wallet()\">支付宝支付</button> <button onclick=\"check()\">我已支付</button>"
                + " <button onclick=\"Android.paymentFailed('-2','用户取消支付')\">取消</button><p id=\"state\"></p></div>"
                + "<script>function sdk(){return window.AndroidSDK||window.Android;}"
                + "function cfg(){return window.SDK_CONFIG||{};}"
                + "function route(){var pay=location.hash=='#/pages/pay/pay';"
                + "document.getElementById('login').style.display=pay?'none':'';"
                + "document.getElementById('pay').style.display=pay?'':'none';"
                + "if(pay)document.getElementById('title').textContent=(cfg().itemName||'')+' ¥'+(cfg().payable||'');}"
                + "window.onSDKConfigReady=route;window.onhashchange=route;route();"
                + "function wallet(){Android.watchPayStatus(cfg().orderId);"
                + "location.href='alipays://platformapi/startapp?appId=20000067';}"
                + "function check(){fetch('game-order/pay-status?orderNo='+encodeURIComponent(cfg().orderId),"
                + "{headers:{Authorization:cfg().token}}).then(function(r){return r.json();}).then(function(r){"
                + "if(r.data===true)Android.paymentSuccess(JSON.stringify({orderId:cfg().orderId,payable:cfg().payable}));"
                + "else document.getElementById('state').textContent='订单未支付';});}</script>";
    }

    private static StubServer.Response html(String body) {
        return new StubServer.Response(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"font-family:sans-serif;text-align:center\">" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The float ball's icon: a 48-pixel blue disc on a transparent ground. */
    private static final byte[] ICON = icon();

    private static byte[] icon() {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, (x - 23.5) * (x - 23.5) + (y - 23.5) * (y - 23.5) <= 24 * 24 ? 0xFF1E88E5 : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

package server;

import static server.StubServer.reply;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the HuaYou joint back end (the game's server, which can't be had here): the
 * endpoints JointApiClient calls. Each request must carry the configured merchant code (and app id
 * where it sends one) and a signature made as the client makes it. Precheck compares the amount with
 * the prepaid balance it is configured with; create-order returns a new order number; the user and
 * role reports are kept.
 */
public final class JointServer {
    private final String merchantCode;
    private final String appId;
    private final String secret;
    private volatile BigDecimal prepaidBalance = BigDecimal.ZERO;
    private final AtomicLong orderSeq = new AtomicLong();
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    public JointServer(String merchantCode, String appId, String secret) {
        this.merchantCode = merchantCode;
        this.appId = appId;
        this.secret = secret;
    }

    /** The merchant's prepaid balance that precheck compares amounts with. */
    public JointServer prepaid(String balance) {
        prepaidBalance = new BigDecimal(balance);
        return this;
    }

    public StubServer register(StubServer server) {
        return server
                .on("/openapi/joint/pay/precheck", request -> answer(request, (body) ->
                        new BigDecimal(body.getString("amount")).compareTo(prepaidBalance) <= 0,
                        "merchantCode", "appId", "amount"))
                .on("/openapi/joint/pay/create-order", request -> answer(request, (body) -> {
                    String orderNo = String.format(Locale.US, "JO%d%06d", System.currentTimeMillis(), orderSeq.incrementAndGet());
                    orders.put(orderNo, body);
                    return new JSONObject().put("orderNo", orderNo).put("cpOrderNo", body.getString("cpOrderNo"))
                            .put("orderStatus", 0);
                }, "merchantCode", "appId", "channelUid", "cpOrderNo", "amount"))
                .on("/openapi/joint/report/user", request -> answer(request, (body) -> {
                    users.put(body.getString("channelUid"), body);
                    return JSONObject.NULL;
                }, "merchantCode", "channelUid"))
                .on("/openapi/joint/report/role", request -> answer(request, (body) -> {
                    roles.put(body.getString("channelUid") + "/" + body.getString("cpRoleId"), body);
                    return new JSONObject().put("cpRoleId", body.getString("cpRoleId")).put("serverId", body.optString("serverId"));
                }, "merchantCode", "appId", "channelUid", "cpRoleId"));
    }

    private interface Handler {
        Object handle(JSONObject body) throws Exception;
    }

    private StubServer.Response answer(StubServer.Request request, Handler handler, String... signedKeys) throws Exception {
        JSONObject body = new JSONObject(request.body);
        if (!merchantCode.equals(body.optString("merchantCode"))
                || (body.has("appId") && !appId.equals(body.optString("appId")))) {
            return reply(403, "商户或应用不存在", JSONObject.NULL);
        }
        if (!sign(body, signedKeys).equals(body.optString("sign"))) {
            return reply(401, "签名错误", JSONObject.NULL);
        }
        return reply(0, "success", handler.handle(body));
    }

    /** The client's signature: sorted signed keys, then timestamp, nonce and secret, SHA-256 in upper hex. */
    private String sign(JSONObject body, String... keys) throws Exception {
        StringBuilder target = new StringBuilder();
        for (String key : new TreeSet<>(Arrays.asList(keys))) {
            target.append(key).append('=').append(body.optString(key)).append('&');
        }
        target.append("timestamp=").append(body.optString("timestamp")).append("&nonce=")
                .append(body.optString("nonce")).append("&secret=").append(secret);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(target.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return hex.toString();
    }
}

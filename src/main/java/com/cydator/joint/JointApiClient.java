/*
 * Builds, signs and POSTs JSON requests to the joint-operation backend for order creation, amount
 * precheck, user report and role report. Each call fills a LinkedHashMap of fields and passes it
 * to sign. sign adds timestamp, nonce and an uppercase SHA-256 sign over the sorted core keys plus
 * the secret. post then sends the body to the configured base URL and parses the reply as JSON.
 * checkResponse turns any code other than 0 or 200 into an ApiException.
 */
package com.cydator.joint;

import com.velsator.gamesdk.huayou.YMHuaYouConfig;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.role.YMRoleInfo;
import com.velsator.gamesdk.util.YMSdkLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联运接口客户端：通过 {@link YMHuaYouConfig} 的 getter 读取联运配置，
 * 负责联运接口的签名与 POST 请求。
 */
public final class JointApiClient {

    /**
     * The code is one of three things: the backend's own code, the HTTP status when the body is
     * empty, or a local negative code (-1, -5, -7) from a client-side check.
     */
    public static final class ApiException extends Exception {
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Every field value, the secret and the base URL are read from this config on each call and
     * are not cached.
     */
    public final YMHuaYouConfig config;

    public JointApiClient(YMHuaYouConfig config) {
        this.config = config;
    }

    /**
     * Returns a new map on each call, so callers can add fields without affecting one another.
     */
    public final LinkedHashMap<String, Object> baseParams() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("merchantCode", config.getMerchantCode());
        // 使用联运 AppId
        map.put("appId", config.getJointAppId());
        return map;
    }

    /**
     * Null becomes "", so a later isEmpty check covers null and blank input alike.
     */
    public final String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Example: firstNonEmpty(null, " 12 ") returns "12". All-blank input, or no arguments, gives
     * "".
     */
    public final String firstNonEmpty(String... values) {
        for (String value : values) {
            String trimmed = trimOrEmpty(value);
            if (!trimmed.isEmpty()) {
                return trimmed;
            }
        }
        return "";
    }

    /**
     * A missing code reads as -1 and so throws. The message falls back to a default text when msg
     * is absent.
     */
    public final void checkResponse(JSONObject resp) throws ApiException {
        int code = resp.optInt("code", -1);
        if (code != 0 && code != 200) {
            throw new ApiException(code, resp.optString("msg", "联运后台请求失败"));
        }
    }

    /**
     * 创建订单。
     *
     * @param openId 渠道 uid
     * @return 平台订单号 orderNo；失败时抛 {@link ApiException}
     */
    public String createOrder(String openId, YMRoleInfo roleInfo, YMPayInfo payInfo)
            throws ApiException, IOException, NoSuchAlgorithmException, JSONException {
        // A null or blank game order id fails with -7 before any network call.
        String cpOrderNo = trimOrEmpty(payInfo.getOrderId());
        if (cpOrderNo.isEmpty()) {
            throw new ApiException(-7, "游戏订单号为空");
        }
        LinkedHashMap<String, Object> map = baseParams();
        map.put("channelUid", trimOrEmpty(openId));
        map.put("cpOrderNo", cpOrderNo);
        // 金额四舍五入保留两位小数
        String priceText = payInfo.getPayable();
        // Example: "6" becomes "6.00" and "6.005" becomes "6.01". A non-numeric payable throws
        // NumberFormatException here.
        map.put("amount", new BigDecimal(priceText)
                .setScale(2, java.math.RoundingMode.HALF_UP)
                .toPlainString());
        map.put("platform", config.getPlatform());
        // Role info takes priority over pay info for each field, and a field becomes "" when both
        // values are blank.
        map.put("cpRoleId", firstNonEmpty(roleInfo.getRoleId(), payInfo.getRoleId()));
        map.put("roleName", firstNonEmpty(roleInfo.getRoleName(), payInfo.getRoleName()));
        map.put("serverId", firstNonEmpty(roleInfo.getServerId(), payInfo.getServerId()));
        map.put("serverName", firstNonEmpty(roleInfo.getServerName(), payInfo.getServerName()));
        map.put("itemId", firstNonEmpty(payInfo.getItemId()));
        map.put("itemName", firstNonEmpty(payInfo.getItemName()));
        map.put("publishFid", config.getPublishFid());
        // Only these five keys, plus timestamp, nonce and secret, enter the signature. The other
        // fields are sent in the body but are not covered by the sign.
        JSONObject body = sign(map, "merchantCode", "appId", "channelUid", "cpOrderNo", "amount");
        YMSdkLogger.w("联运下单上传数据：" + body);
        JSONObject resp = post("openapi/joint/pay/create-order", body);
        YMSdkLogger.w("联运下单返回数据：" + resp);
        checkResponse(resp);
        JSONObject data = resp.optJSONObject("data");
        // Success needs a non-empty orderNo in data. Without one the call throws -7, even though
        // checkResponse passed.
        if (data != null && !data.optString("orderNo").isEmpty()) {
            YMSdkLogger.w("联运下单结果 cpOrderNo(游戏)=" + data.optString("cpOrderNo")
                    + "，orderNo(平台)=" + data.optString("orderNo")
                    + "，orderStatus=" + data.optString("orderStatus"));
            return data.optString("orderNo");
        }
        throw new ApiException(-7, "创建订单成功但未返回平台订单号");
    }

    /**
     * 预校验：是否接收该充值金额，返回 data 布尔值。
     */
    public boolean precheck(String amount)
            throws ApiException, IOException, NoSuchAlgorithmException, JSONException {
        LinkedHashMap<String, Object> map = baseParams();
        // The amount is put in exactly as passed, with no rounding, so it is signed in that form.
        map.put("amount", amount);
        map.put("platform", config.getPlatform());
        JSONObject resp = post("openapi/joint/pay/precheck",
                sign(map, "merchantCode", "appId", "amount"));
        checkResponse(resp);
        // A missing or non-boolean data field reads as false.
        return resp.optBoolean("data", false);
    }

    /**
     * 上报联运用户，channelUid 同时作为 publishFid 提交。
     */
    public void reportUser(String channelUid)
            throws ApiException, IOException, NoSuchAlgorithmException, JSONException {
        // A blank uid fails with -5 before any request is made.
        String cleanChannelUid = trimOrEmpty(channelUid);
        if (cleanChannelUid.isEmpty()) {
            throw new ApiException(-5, "创建联运用户失败：华游 UID 为空");
        }
        // baseParams is not used here, so appId is neither sent nor signed for this call.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("merchantCode", config.getMerchantCode());
        map.put("channelUid", cleanChannelUid);
        map.put("publishFid", cleanChannelUid);
        checkResponse(post("openapi/joint/report/user",
                sign(map, "merchantCode", "channelUid")));
    }

    /**
     * 角色上报。
     *
     * @param channelUid 渠道 uid
     * @return 平台返回的 data，失败抛 {@link ApiException}
     */
    public String reportRole(String channelUid, YMRoleInfo roleInfo)
            throws ApiException, IOException, NoSuchAlgorithmException, JSONException {
        LinkedHashMap<String, Object> map = baseParams();
        map.put("channelUid", trimOrEmpty(channelUid));
        // These role fields are put in untrimmed. Null values become "" in the body when sign
        // copies them.
        map.put("cpRoleId", roleInfo.getRoleId());
        map.put("roleName", roleInfo.getRoleName());
        map.put("serverId", roleInfo.getServerId());
        map.put("serverName", roleInfo.getServerName());
        int roleLevel;
        try {
            // Example: "12" gives 12, while null or "Lv12" falls to 0.
            roleLevel = Integer.parseInt(roleInfo.getRoleLevel());
        } catch (Exception e) {
            roleLevel = 0;
        }
        map.put("roleLevel", roleLevel);
        map.put("lastLoginIp", ""); // 置空
        map.put("publishFid", config.getPublishFid());
        JSONObject resp = post("openapi/joint/report/role",
                sign(map, "merchantCode", "appId", "channelUid", "cpRoleId"));
        checkResponse(resp);
        JSONObject data = resp.optJSONObject("data");
        // Returns the data object as JSON text, or "" when data is absent or is not an object.
        return data == null ? "" : data.toString();
    }

    /** 在参数 map 中填入 timestamp/nonce，对核心字段拼接后 SHA-256 转大写，附加 sign 返回 body */
    public final JSONObject sign(LinkedHashMap<String, Object> params, String... coreKeys)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, JSONException {
        // sign changes the caller's map, adding timestamp and nonce, which is why both also appear
        // in the body.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The nonce is a random UUID with its dashes removed, 32 hex characters long.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        params.put("timestamp", timestamp);
        params.put("nonce", nonce);

        StringBuilder target = new StringBuilder();
        // TreeMap sorts the core keys, so their argument order does not matter. For example, keys
        // appId and amount give "amount=6.00&appId=A&timestamp=T&nonce=N&secret=S".
        Map<String, Object> core = new TreeMap<>();
        for (String k : coreKeys) {
            // A core key missing from params is looked up as null and signs as "key=".
            core.put(k, params.get(k));
        }
        for (Map.Entry<String, Object> e : core.entrySet()) {
            Object value = e.getValue();
            target.append(e.getKey()).append('=').append(value == null ? "" : String.valueOf(value)).append('&');
        }
        // Timestamp and nonce always come after the sorted core keys in this fixed order; they are
        // not sorted with them.
        target.append("timestamp=").append(timestamp).append('&');
        target.append("nonce=").append(nonce).append('&');
        // 密钥不参与日志输出，避免泄露
        target.append("secret=").append(config.getAppSecret());
        // 只记录核心字段，不输出密钥
        YMSdkLogger.d("联运待签名串已生成：coreKeys=" + core.keySet() + "，secret=<redacted>");

        JSONObject body = new JSONObject();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Null values are written as "", matching how they were rendered in the signed string.
            body.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(target.toString().getBytes("UTF-8"));
        StringBuilder sign = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xff keeps negative bytes to two hex digits, so the 32-byte digest
            // gives 64 characters.
            sign.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        // The sign is added only after the digest is computed, so it is not part of its own input.
        body.put("sign", sign.toString().toUpperCase(Locale.US));
        return body;
    }

    public final JSONObject post(String path, JSONObject body) throws ApiException, IOException, JSONException {
        // Checked before any connection is opened; failure throws -1.
        if (!config.isJointConfigured()) {
            throw new ApiException(-1, "联运后台参数未配置");
        }
        HttpURLConnection connection = null;
        try {
            String base = config.getJointBaseUrl();
            // A slash is inserted only when the base lacks one, so the path is never joined with a
            // double slash.
            String url = (base.endsWith("/") ? base : base + "/") + path;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] payload = body.toString().getBytes("UTF-8");
            // A fixed length sends a Content-Length header and streams the body without buffering
            // it first.
            connection.setFixedLengthStreamingMode(payload.length);
            OutputStream os = connection.getOutputStream();
            os.write(payload);
            os.flush();
            os.close();

            int status = connection.getResponseCode();
            // A non-2xx reply is read from the error stream, so a backend JSON error body still
            // reaches checkResponse. That stream can be null, which leaves the text empty.
            InputStream stream = (status >= 200 && status < 300)
                    ? connection.getInputStream()
                    : connection.getErrorStream();
            String respText = "";
            if (stream != null) {
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                BufferedReader br = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, which does not change the meaning of JSON text.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                respText = sb.toString();
            }
            if (respText.isEmpty()) {
                // An empty or absent body throws with the HTTP status as its code.
                throw new ApiException(status, "联运后台返回为空");
            }
            // Text that is not a JSON object throws JSONException.
            return new JSONObject(respText);
        } finally {
            if (connection != null) {
                // Runs on every exit, including exceptions thrown while writing or reading.
                connection.disconnect();
            }
        }
    }
}

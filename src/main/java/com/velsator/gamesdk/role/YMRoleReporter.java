/*
 * Sends a game role's data as a JSON POST to the server configured in the SDK session. reportRole
 * checks its arguments on the caller's thread, then starts a new thread that runs doReport.
 * doReport reads the base URL, token and user id from YMSdkSession and skips the request when the
 * base URL or token is empty. It builds the endpoint with buildRoleUrl and the body with
 * buildRequestBody, then logs the response code and text. Failures are logged rather than thrown,
 * each report opens and disconnects its own connection, and one shared instance comes from
 * getInstance.
 */
package com.velsator.gamesdk.role;

import android.content.Context;
import android.text.TextUtils;

import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class YMRoleReporter {

    /**
     * Appended after the base URL once buildRoleUrl has ensured a trailing slash.
     */
    private static final String ROLE_PATH = "app/create/role";

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile YMRoleReporter sInstance;

    private YMRoleReporter() {
    }

    /**
     * Every role getter is non-null already; only smallId, the session's user id, needs its null
     * mapped to "". A JSONException propagates to doReport's catch.
     */
    private String buildRequestBody(YMRoleInfo roleInfo, String smallId) throws JSONException {

        JSONObject object = new JSONObject();

        object.put("roleId",       roleInfo.getRoleId());
        object.put("smallId",      smallId == null ? "" : smallId);
        object.put("roleBalance",  roleInfo.getRoleBalance());
        object.put("rolePower",    roleInfo.getRolePower());
        object.put("vipLevel",     roleInfo.getVipLevel());
        object.put("roleGender",   roleInfo.getRoleGender());
        object.put("partyRoleId",  roleInfo.getPartyRoleId());
        object.put("partyName",    roleInfo.getPartyName());
        object.put("professionId", roleInfo.getProfessionId());
        object.put("profession",   roleInfo.getProfession());
        object.put("friendList",   roleInfo.getFriendList());
        object.put("serverId",     roleInfo.getServerId());
        object.put("serverName",   roleInfo.getServerName());
        object.put("roleName",     roleInfo.getRoleName());
        object.put("roleLevel",    roleInfo.getRoleLevel());

        return object.toString();
    }

    private String buildRoleUrl(String baseUrl) {

        // Drop any fragment before appending the role path
        int hashIndex = baseUrl.indexOf('#');

        if (hashIndex >= 0) {
            baseUrl = baseUrl.substring(0, hashIndex);
        }

        String normalized = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";

        return normalized + ROLE_PATH;
    }

    /**
     * Does blocking network I/O, so reportRole runs it on a separate thread.
     */
    final void doReport(Context context, YMRoleInfo roleInfo) {

        YMSdkSession session = YMSdkSession.getInstance(context);

        String baseUrl = session.getBaseUrl();
        String token   = session.getToken();
        String smallId = session.getUserId();

        // Both checks log and return before any connection is opened.
        if (TextUtils.isEmpty(baseUrl)) {
            YMSdkLogger.e("角色上报失败：未配置 base_url");
            return;
        }

        if (TextUtils.isEmpty(token)) {
            YMSdkLogger.e("角色上报失败：token 为空，请先登录");
            return;
        }

        // Declared outside the try block so that the finally block can disconnect whatever was
        // opened.
        HttpURLConnection connection = null;

        try {

            String urlString   = buildRoleUrl(baseUrl);
            String requestBody = buildRequestBody(roleInfo, smallId);

            YMSdkLogger.d("角色上报地址：" + urlString);
            YMSdkLogger.d("角色上报请求参数：" + requestBody);

            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // The token is sent exactly as stored in the session, with no scheme prefix added.
            connection.setRequestProperty("Authorization", token);

            // Encoded once so the same byte count drives both the fixed length and the write.
            byte[] bodyBytes = requestBody.getBytes("UTF-8");

            // Must be set before getOutputStream; it sends a Content-Length header and streams the
            // body without buffering it in memory.
            connection.setFixedLengthStreamingMode(bodyBytes.length);

            OutputStream outputStream = connection.getOutputStream();

            outputStream.write(bodyBytes);
            outputStream.flush();
            outputStream.close();

            int responseCode = connection.getResponseCode();

            // Any status outside 200–299 is read from the error stream, which can be null when
            // there is no body; readStream turns that into "".
            InputStream inputStream = responseCode >= 200 && responseCode < 300
                    ? connection.getInputStream()
                    : connection.getErrorStream();

            String responseText = readStream(inputStream);

            YMSdkLogger.d("角色上报返回码：" + responseCode);
            YMSdkLogger.d("角色上报返回内容：" + responseText);

        } catch (Exception exception) {

            // Reached for a malformed URL, a JSON error, a connect or read timeout after 15
            // seconds, or any other I/O failure; only the message is logged.
            YMSdkLogger.e("角色上报异常：" + exception.getMessage());

        } finally {

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating one.
     */
    public static YMRoleReporter getInstance() {

        if (sInstance == null) {

            synchronized (YMRoleReporter.class) {

                if (sInstance == null) {
                    sInstance = new YMRoleReporter();
                }
            }
        }

        return sInstance;
    }

    /**
     * Lines are joined with no separator, so a body of "a\nb" becomes "ab"; a null stream gives
     * "".
     */
    private String readStream(InputStream inputStream) throws IOException {

        if (inputStream == null) {
            return "";
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        StringBuilder builder = new StringBuilder();

        String line;

        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        reader.close();

        return builder.toString();
    }

    /**
     * 上报角色数据（原生 HttpURLConnection 实现，独立线程）
     *
     * @param context  上下文
     * @param roleInfo 角色信息
     */
    public void reportRole(final Context context, final YMRoleInfo roleInfo) {

        // Null arguments are rejected here, on the caller's thread, before any thread is started.
        if (context == null) {
            YMSdkLogger.e("角色上报失败：context 为空");
            return;
        }

        if (roleInfo == null) {
            YMSdkLogger.e("角色上报失败：角色参数为空");
            return;
        }

        // Each call starts a new named thread and returns at once with no result. The YMRoleInfo
        // object is read later on that thread, so changes the caller makes to it in the meantime
        // can show up in the report.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // doReport receives the application context, not the one passed in.
                doReport(context.getApplicationContext(), roleInfo);
            }

        }, "YMRoleReporter").start();
    }
}

/*
 * Background task that asks the server whether an order has been paid and reports a yes/no result
 * on the main thread. It reads the base URL and token from the SDK session, sends a GET to the
 * address built by OrderHttpUtil, and parses the JSON reply. Missing configuration, request errors
 * and bad replies all fall through to posting a PayResultNotifier with false, so the callback gets
 * a failure result rather than none.
 */
package com.cydator.pay;

import android.content.Context;
import android.text.TextUtils;

import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class OrderStatusQuery implements Runnable {
    public final OrderHttpUtil.PayCallback callback;
    public final Context context;
    public final String orderNo;

    public OrderStatusQuery(Context context, String orderNo, OrderHttpUtil.PayCallback callback) {
        this.context = context;
        this.orderNo = orderNo;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public void run() {
        Context context = this.context;
        String orderNo = this.orderNo;
        // Stays false unless the reply passes every check below, so each early exit reports
        // unpaid.
        boolean success = false;
        YMSdkSession sessionManager = YMSdkSession.getInstance(context);
        String baseUrl = sessionManager.getBaseUrl();
        String token = sessionManager.getToken();
        if (TextUtils.isEmpty(baseUrl)) {
            YMSdkLogger.e("查单失败：未配置 base_url");
        } else if (TextUtils.isEmpty(token)) {
            YMSdkLogger.e("查单失败：token 为空");
        } else {
            HttpURLConnection httpURLConnection = null;
            try {
                String buildOrderStatusUrl = OrderHttpUtil.buildOrderStatusUrl(baseUrl, orderNo, token);
                // the token is masked in the logged address
                YMSdkLogger.d("查单地址：" + OrderHttpUtil.buildOrderStatusUrl(baseUrl, orderNo, "***"));
                httpURLConnection = (HttpURLConnection) new URL(buildOrderStatusUrl).openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Accept", "application/json");
                // The token travels both as a query parameter and, unprefixed, in the
                // Authorization header.
                httpURLConnection.setRequestProperty("Authorization", token);
                int responseCode = httpURLConnection.getResponseCode();
                // Non-2xx replies are read from the error stream so the server's error body still
                // gets logged; that stream can be null, which readStream turns into an empty
                // string.
                InputStream inputStream = responseCode >= 200 && responseCode < 300
                        ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                String readStream = OrderHttpUtil.readStream(inputStream);
                YMSdkLogger.d("查单返回码：" + responseCode + "，内容：" + readStream);
                if (!TextUtils.isEmpty(readStream)) {
                    JSONObject jsonObject = new JSONObject(readStream);
                    int optInt = jsonObject.optInt("code", -1);
                    boolean optBoolean = jsonObject.optBoolean("data", false);
                    // Counts as paid only when code is 0 or 200 and data is true; for example
                    // {"code":200,"data":false}, or a missing code read as -1, both stay unpaid.
                    if ((optInt == 0 || optInt == 200) && optBoolean) {
                        success = true;
                    }
                }
            } catch (Exception e) {
                // Bad URLs, network failures and malformed JSON all land here, leaving success
                // false.
                YMSdkLogger.e("查单异常：" + e.getMessage());
            } finally {
                // Runs on success and failure alike, releasing the connection opened above.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        // Posted to the main Handler because the result handler touches the dialog and shows a
        // Toast, which must happen on the UI thread.
        OrderHttpUtil.mainHandler.post(new PayResultNotifier(this.callback, success));
    }
}

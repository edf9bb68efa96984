/*
 * Builds, signs, optionally encrypts and enqueues API requests, and fails over between API hosts.
 * requestDefault and requestWithPlatform assemble the full URL from the current apiURL, the app id
 * and the platform id. They then hand off to execute, which prepares parameters with
 * RequestBuilder, tries ParamEncryptor with the server public key and queues an ApiRequest on
 * RequestDispatcher. Every request's callback is wrapped: the caller is notified first, then a
 * failure may move SDataCenter's apiURL to the next spare URL, and a later success on that URL
 * reports the spare once. The spare index, current apiURL and changed flag live in SDataCenter and
 * are shared by all requests.
 */
package com.s.core.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s.core.common.SDataCenter;
import com.s.core.common.SLog;
import com.s.core.notification.SNotificationCenter;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.sy.framework.SYSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 客户端
 */
public final class HttpClient {

    /**
     * 上报使用备用域名
     * @param reqUrl 请求地址
     */
    private static void reportSpareUrlUsed(String reqUrl) {
        // Runs after a successful response: if the host was switched and this request went to the
        // new host, it reports that through SYSDK and clears the flag so later successes don't
        // report again.
        try {
            if (SDataCenter.getInstance().isApiUrlChanged()) {
                String apiURL = SDataCenter.getInstance().getApiURL();
                if (!TextUtils.isEmpty(reqUrl) && reqUrl.contains(apiURL)) {
                    SYSDK.getInstance().reportNetworkData(apiURL);
                    SDataCenter.getInstance().setApiUrlChanged(false);
                }
            }
        } catch (Exception e) {
            // Any error here is only logged, so a reporting problem never disturbs the request
            // result the caller already received.
            Log.e("YGHttpClient", "上报备用域名成功失败: " + e.getMessage());
        }
    }

    /**
     * 切换备用域名（用于故障转移）
     * @param reqUrl 请求地址
     */
    private static void switchToSpareUrl(String reqUrl) {
        try {
            if (!SDataCenter.getInstance().isUseSpareURL()) {
                return;
            }

            String[] spareURLs = SDataCenter.getInstance().getSpareURLs();
            if (spareURLs == null || spareURLs.length == 0) {
                return;
            }

            String apiURL = SDataCenter.getInstance().getApiURL();
            // Only requests built on the current apiURL can trigger a switch, so in-flight
            // requests to a host already replaced fail without advancing the index again.
            if (TextUtils.isEmpty(reqUrl) || !reqUrl.startsWith(apiURL)) {
                return;
            }

            // 获取下一个可用的备用URL
            int spareIndex = SDataCenter.getInstance().getSpareURLIndex();
            // There is no wrap-around: with spares [A, B] the first failure moves to A (index
            // becomes 1), the next to B (index 2), and later failures leave B in place.
            if (spareIndex >= spareURLs.length) {
                return;
            }

            // Order matters: the changed flag and new URL are set before listeners hear
            // spare_url_changed with the index used, and the index is advanced last.
            SDataCenter.getInstance().setApiUrlChanged(true);
            SDataCenter.getInstance().setApiURL(spareURLs[spareIndex]);
            SNotificationCenter.getInstance().post("spare_url_changed", Integer.valueOf(spareIndex));
            SDataCenter.getInstance().setSpareURLIndex(spareIndex + 1);
            SLog.d("已切换到备用域名: " + spareURLs[spareIndex]);
        } catch (Exception e) {
            Log.e("YGHttpClient", "切换备用域名失败: " + e.getMessage());
        }
    }

    /**
     * 发起HTTP请求（统一入口）
     * 自动完成：添加后缀、签名、加密、建立请求
     * @param context     Context对象
     * @param method      请求方法（1-GET, 其他-POST）
     * @param url         API 路径（框架自动拼接为 {apiURL}{appId}/{path}/{platformId}）
     * @param params      请求参数
     * @param callback    回调接口
     */
    public static ApiRequest requestDefault(Context context, int method, String url,
                                            Map<String, String> params, ResponseCallback callback) {
        // Always signs; callers that need device info without a signature use requestWithPlatform
        // with doSign false.
        return requestWithPlatform(context, method, url, params, callback, true);
    }

    /**
     * 发起HTTP请求（分平台）
     * 自动完成：添加后缀、签名、加密、建立请求
     * @param context     Context对象
     * @param method      请求方法（1-GET, 其他-POST）
     * @param url         API 路径（框架自动拼接为 {apiURL}{appId}/{path}/{platformId}）
     * @param params      请求参数
     * @param callback    回调接口
     * @param doSign      是否进行签名（true: 签名，false: 不签名但添加设备信息）
     */
    public static ApiRequest requestWithPlatform(Context context, int method, String url,
                                                 Map<String, String> params, ResponseCallback callback, boolean doSign) {
        PlatformPlugin platformPlugin = (PlatformPlugin) PluginManager.getInstance().getPlugin(PlatformPlugin.class);
        if (platformPlugin == null) {
            // Without a platform plugin there is no platform id for the path, so the call throws
            // instead of queuing.
            throw new RuntimeException("获取平台实例为空");
        }

        // For the path clientevent this gives apiURL + appId + "/clientevent/" + platformId;
        // apiURL is read on each call, so new requests go to the new host after a spare switch.
        String apiURL = SDataCenter.getInstance().getApiURL() +
            SDataCenter.getInstance().getAppInfo().appId + "/" +
            url + "/" +
            platformPlugin.getPlatformId();

        return execute(context, method, apiURL, params, callback, doSign);
    }

    /**
     * 执行网络请求（使用指定参数）
     * 自动完成：签名、加密、建立请求
     * @param context     Context对象
     * @param method      HTTP 请求方法（1-GET, 其他-POST）
     * @param url         API 地址（完整的请求地址）
     * @param params      请求参数
     * @param callback    回调接口
     * @param doSign      是否进行签名（true: 签名，false: 不签名但添加设备信息）
     */
    public static ApiRequest execute(Context context, int method, String url,
                                     Map<String, String> params, ResponseCallback callback, boolean doSign) {
        // -------签名、加密、建立请求-------
        // 1. 构建请求参数
        RequestBuilder builder = new RequestBuilder(context, params);

        // Both branches add a timestamp; they differ only in adding a signature versus device
        // info.
        if (doSign) {
            builder.addSignature();
            builder.addTimestamp();
        } else {
            builder.addDeviceInfo();
            builder.addTimestamp();
        }

        // Only 1 selects GET; 0, 2 or any other value sends POST.
        String httpMethod = method == 1 ? "GET" : "POST";
        Map requestParams = builder.getParams();
        logRequest("请求前参数", httpMethod, url, requestParams);

        // Stays null unless encryption succeeds, which keeps the plain parameters as the fallback.
        String encryptKey = null;
        // 2. 加密参数（加密失败时使用原始参数）
        try {
            String serverPublicKey = getServerPublicKey(context);
            // A missing or unreadable key skips encryption and sends the plain parameters;
            // getServerPublicKey returns null on error.
            if (TextUtils.isEmpty(serverPublicKey)) {
                SLog.d("serverPublicKey为空，跳过参数加密");
            } else {
                Map<String, Object> encryptResult = ParamEncryptor.encrypt(requestParams, serverPublicKey);
                // A null result also falls back to the plain parameters; otherwise the encrypted
                // map replaces them and the value under private_key is kept for the request.
                if (encryptResult != null) {
                    Map encryptedParams = (Map) encryptResult.get("request_params");
                    encryptKey = (String) encryptResult.get("private_key");
                    requestParams = encryptedParams;
                    SLog.d("请求参数已加密");
                }
            }
        } catch (ParamEncryptor.ParamEncryptException e) {
            // Encryption errors are logged and swallowed, and the request still goes out with its
            // unencrypted parameters.
            SLog.e("参数加密异常: " + e.getMessage());
        } catch (Exception e) {
            SLog.e("参数加密异常: " + e.getMessage());
        }

        // 3. 构建 ApiRequest 并设置到分发器
        ApiRequest apiRequest = new ApiRequest(method, url, requestParams, null);

        // The request is flagged as encrypted only when a non-empty key came back, so a plain
        // request never carries a key.
        if (!TextUtils.isEmpty(encryptKey)) {
            apiRequest.setEncryptKey(encryptKey);
            apiRequest.setEncrypted(true);
        }

        // The wrapper is set before enqueueing so the dispatcher reports through it and failover
        // can run for every request.
        apiRequest.setCallback(wrapCallback(apiRequest, url, callback));
        SLog.d(httpMethod + ": " + url + "?" + buildQueryString(requestParams));
        RequestDispatcher.enqueue(apiRequest);

        // The returned request is already queued on the dispatcher.
        return apiRequest;
    }

    // ==================== 基础请求方法 ====================

    /**
     * 发起 HTTP 请求（基础方法）
     * @param context     Context对象
     * @param method      请求方法（1-GET, 其他-POST）
     * @param url         请求地址
     * @param callback    回调接口
     * @param doSign      是否进行签名（true: 签名，false: 不签名但添加设备信息）
     */
    public static ApiRequest request(Context context, int method, String url,
                                     ResponseCallback callback, boolean doSign) {
        // Sends to the URL as given, with no app id or platform id appended and no extra
        // parameters.
        return execute(context, method, url, null, callback, doSign);
    }

    /**
     * 获取服务器公钥
     * @return 服务器公钥，获取失败时为 null
     */
    private static String getServerPublicKey(Context context) {
        try {
            // Any failure returns null, which execute treats as having no key and so skips
            // encryption.
            return SDataCenter.getInstance().getSDKParams(context).getString("serverPublicKey");
        } catch (Exception e) {
            SLog.e("获取serverPublicKey失败: " + e.getMessage());
        }

        return null;
    }

    /**
     * 包装回调，处理失败时的备用 URL 切换
     * @param request  API 请求对象
     * @param url      原始请求 URL
     * @param callback 用户回调
     * @return 包装后的回调
     */
    private static ResponseCallback wrapCallback(final ApiRequest request, final String url, final ResponseCallback callback) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                SLog.d(String.format("onSuccess----url:%s  \nresponse:%s", url, response == null ? "" : response));

                if (callback != null) {
                    // The caller sees the response before the spare-host report runs.
                    callback.onSuccess(response);
                }
                reportSpareUrlUsed(url);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                SLog.e(String.format("onFailure----url:%s  \nstatusCode:%d  \nmsg:%s", url, statusCode, msg == null ? "" : msg));

                // 先通知用户关心的回调
                if (callback != null) {
                    callback.onFailure(statusCode, msg);
                }
                // Failover happens after the caller's onFailure, so the caller still gets the
                // failing URL's error and only later requests use the new host.
                switchToSpareUrl(url);
            }
        };
    }

    /**
     * 构建 URL 编码的查询字符串
     * @param params 请求参数
     * @return URL 编码的查询字符串
     */
    private static String buildQueryString(Map<String, String> params) {
        // Null or empty params give an empty string, so the debug line then ends with a bare "?".
        if (params == null || params.isEmpty()) {
            return "";
        }

        // The charset comes from CharsetProvider; urlEncode falls back to UTF-8 when it is empty.
        String charset = CharsetProvider.getInstance().getCharset();
        StringBuilder queryString = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (queryString.length() > 0) {
                queryString.append("&");
            }

            String key = entry.getKey();
            String value = entry.getValue();

            queryString.append(urlEncode(key, charset))
                .append("=")
                .append(urlEncode(value, charset));
        }

        return queryString.toString();
    }

    /**
     * 执行 URL 编码
     * @param value   要编码的值
     * @param charset 字符编码
     * @return 编码后的字符串
     */
    private static String urlEncode(String value, String charset) {
        try {
            if (value == null) {
                // Null keys or values encode as empty strings, so {a=null} gives "a=".
                value = "";
            }

            String encoding = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
            return URLEncoder.encode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset returns the raw value unencoded instead of failing the log
            // line.
            return value != null ? value : "";
        }
    }

    /**
     * 打印请求日志（仅调试模式）
     * @param stage      阶段标识
     * @param method     HTTP 方法
     * @param requestUrl 请求地址
     * @param params     请求参数
     */
    private static void logRequest(String stage, String method, String requestUrl, Map<String, String> params) {
        // When not in debug mode this returns before building the query string at all.
        if (!SDataCenter.getInstance().isDebug()) {
            return;
        }

        String paramsInfo = buildQueryString(params);

        String logMessage = String.format("%s----method:%s  \nurl:%s  \nparams:%s",
            stage, method, requestUrl, paramsInfo);

        SLog.d(logMessage);
    }
}

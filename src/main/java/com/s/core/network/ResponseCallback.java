package com.s.core.network;

/**
 * HTTP 请求回调接口
 */
public interface ResponseCallback {
    /**
     * 请求成功时的回调
     * @param response 服务器返回的原始响应字符串
     */
    void onSuccess(String response);

    /**
     * 请求失败时的回调
     * @param statusCode 错误码
     * @param msg 错误信息描述
     */
    void onFailure(int statusCode, String msg);
}

package com.velsator.gamesdk;

/**
 * 游戏 SDK 回调接口
 * <p>用于登录、支付等异步操作结果回调</p>
 */
public interface YMGameSdkCallback {
    /**
     * 操作成功回调
     * @param result 返回结果
     */
    void onSuccess(String result);

    /**
     * 操作失败回调
     * @param code   错误码
     * @param message 错误信息
     */
    void onFailure(int code, String message);
}

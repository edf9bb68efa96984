package com.velsator.gamesdk.callback;

/**
 * SDK 回调接口
 *
 * <p>登录、注册、数据上传的结果回调</p>
 */
public interface MCallback {

    /**
     * 登录成功回调
     *
     * @param gameUid   游戏用户 ID
     * @param loginToken 登录 Token
     * @param extra     登录额外信息
     */
    void onLoginSuccess(String gameUid, String loginToken, String extra);

    /**
     * 注册成功回调
     *
     * @param gameUid 游戏用户 ID
     */
    void onRegisterSuccess(String gameUid);

    /**
     * 数据上传成功回调
     *
     * @param message 成功消息
     */
    void onDataUploadSuccess(String message);

    /**
     * 数据上传失败回调
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onDataUploadFailure(int errorCode, String message);

    /**
     * 登录失败回调
     *
     * @param errorCode 错误码
     * @param error     错误信息
     */
    void onLoginFailure(int errorCode, String error);

    /**
     * 用户取消登录回调
     */
    void onLoginCancel();
}

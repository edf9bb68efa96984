package com.velsator.gamesdk;

/**
 * 游戏 SDK 回调接口
 * <p>登录、注册、数据上报的结果回调</p>
 */
public interface YMMCallback {

    /**
     * 登录成功回调
     *
     * @param gameUid    游戏用户 ID
     * @param loginToken 登录 Token
     * @param extra      额外参数
     */
    void onLoginSuccess(String gameUid, String loginToken, String extra);

    /**
     * 注册成功回调
     *
     * @param userId 用户 ID
     */
    void onRegisterSuccess(String userId);

    /**
     * 数据上报成功回调
     *
     * @param message 成功信息
     */
    void onDataUploadSuccess(String message);

    /**
     * 数据上报失败回调
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onDataUploadFailure(int code, String message);

    /**
     * 登录失败回调
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onLoginFailure(int code, String message);

    /**
     * 用户取消登录回调
     */
    void onLoginCancel();
}

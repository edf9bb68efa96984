package com.velsator.gamesdk.adapter;

import android.content.Context;

import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.YMGameSdkConfig;

/**
 * 游戏 SDK 渠道适配器接口
 * <p>不同渠道商（华为、OPPO、VIVO 等）需要实现此接口</p>
 */
public interface YMIVendorAdapter {

    /**
     * 初始化渠道 SDK
     * @param context 上下文
     * @param config 配置信息
     */
    void init(Context context, YMGameSdkConfig config);

    /**
     * 登录
     * @param callback 登录回调
     */
    void login(YMGameSdkCallback callback);

    /**
     * 支付
     * @param productId   商品 ID
     * @param productCount 商品数量
     * @param callback    支付回调
     */
    void pay(String productId, int productCount, YMGameSdkCallback callback);

    /**
     * 退出游戏
     * @param callback 退出回调
     */
    void exit(YMGameSdkCallback callback);

    /**
     * 获取渠道名称
     * @return 渠道名称
     */
    String getVendorName();
}
